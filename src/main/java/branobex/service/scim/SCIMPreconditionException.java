/*
 * Reports a failed SCIM precondition with status 412.
 */
package branobex.service.scim;

import branobex.scim.common.SCIMException;

public class SCIMPreconditionException extends SCIMException {
    public SCIMPreconditionException(String message) {
        super(message, 412);
    }
}
