// Stand-in of the BranoBex platform: a password that breaks the password policy.
package branobex.api;

import branobex.tools.GeneralException;

/**
 * Thrown when a password does not satisfy the password policy.
 */
public class PasswordPolicyException extends GeneralException {

    public PasswordPolicyException(String message) {
        super(message);
    }
}
