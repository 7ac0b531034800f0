// Stand-in of the BranoBex platform: passes users holding a right (or system administrators).
package branobex.authorization;

import java.util.Collection;

import branobex.object.Capability;
import branobex.web.UserContext;

/**
 * Passes when the user has the SystemAdministrator capability or the given right.
 */
public class OAuthRightAuthorizer implements Authorizer {

    /**
     * Name of the capability that passes every check.
     */
    public static final String SYSTEM_ADMINISTRATOR = "SystemAdministrator";

    private String _right;

    public OAuthRightAuthorizer(String right) {
        _right = right;
    }

    @Override
    public void authorize(UserContext userContext) throws UnauthorizedAccessException {
        for (Capability capability : userContext.getLoggedInUserCapabilities()) {
            if (capability != null && SYSTEM_ADMINISTRATOR.equals(capability.getName())) {
                return;
            }
        }
        Collection<String> rights = userContext.getLoggedInUserRights();
        if (rights == null || !rights.contains(_right)) {
            throw new UnauthorizedAccessException("The right " + _right + " is required.");
        }
    }
}
