// Stand-in of the BranoBex platform: the checked exception of the platform.
package branobex.tools;

/**
 * The checked exception thrown by the platform.
 */
public class GeneralException extends Exception {

    public GeneralException(String message) {
        super(message);
    }

    public GeneralException(Throwable cause) {
        super(cause);
    }

    public GeneralException(String message, Throwable cause) {
        super(message, cause);
    }
}
