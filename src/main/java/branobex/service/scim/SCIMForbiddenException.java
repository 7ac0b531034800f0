/*
 * Signals a SCIM request refused with status 403, carrying the caller's SCIM error type.
 */
package branobex.service.scim;

import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;

public class SCIMForbiddenException extends SCIMException {
    public SCIMForbiddenException(String message, ErrorResponse.ScimType scimType) {
       super(message, 403, scimType);
    }
}
