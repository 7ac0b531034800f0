// Stand-in of the BranoBex platform: the user may not do what was asked.
package branobex.authorization;

/**
 * Thrown by an Authorizer when the user lacks the needed capability or right.
 */
public class UnauthorizedAccessException extends Exception {

    public UnauthorizedAccessException(String message) {
        super(message);
    }
}
