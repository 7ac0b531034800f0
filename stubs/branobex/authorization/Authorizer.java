// Stand-in of the BranoBex platform: a check that the user may do something.
package branobex.authorization;

import branobex.web.UserContext;

/**
 * Decides whether the user of a request may go on.
 */
public interface Authorizer {

    /**
     * @param userContext The user of the request
     * @throws UnauthorizedAccessException The user may not go on
     */
    void authorize(UserContext userContext) throws UnauthorizedAccessException;
}
