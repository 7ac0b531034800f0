// Stand-in of the BranoBex platform: checks passwords against the system password policy.
package branobex.api;

import branobex.object.Configuration;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.tools.GeneralException;

/**
 * The password policy of the stand-in has one rule: a password is at least as long as the
 * SystemConfiguration setting "passwordMinLength" (no minimum when it is missing).
 */
public class PasswordPolice {

    /**
     * SystemConfiguration key of the minimum password length.
     */
    public static final String CONFIG_MIN_LENGTH = "passwordMinLength";

    private BranoBexContext _context;

    public PasswordPolice(BranoBexContext context) {
        _context = context;
    }

    /**
     * Checks a new password of an account.
     *
     * @param link The account, possibly not saved yet
     * @param password The new password
     * @throws PasswordPolicyException The password breaks the policy
     */
    public void checkPassword(Link link, String password) throws GeneralException {
        check(password);
    }

    /**
     * Checks a new password of an identity.
     *
     * @param identity The identity, possibly not saved yet
     * @param password The new password
     * @throws PasswordPolicyException The password breaks the policy
     */
    public void checkPassword(Identity identity, String password) throws GeneralException {
        check(password);
    }

    private void check(String password) throws GeneralException {
        int minLength = 0;
        Configuration config = _context.getConfiguration();
        if (config != null) {
            minLength = config.getInt(CONFIG_MIN_LENGTH);
        }
        int length = (password == null) ? 0 : password.length();
        if (length < minLength) {
            throw new PasswordPolicyException("Password must be at least " + minLength + " characters long.");
        }
    }
}
