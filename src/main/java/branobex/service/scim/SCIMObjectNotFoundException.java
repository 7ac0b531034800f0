/*
 * Reports a SCIM object that was not found, with status 404.
 */
package branobex.service.scim;

import branobex.scim.common.SCIMException;

public class SCIMObjectNotFoundException extends SCIMException {
    public SCIMObjectNotFoundException(String message) {
        super(message, 404);
    }
}
