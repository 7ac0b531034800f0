package branobex.service.scim;

import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;

/**
 * Exception thrown when the client tries to add something that already exists.
 */
public class SCIMConflictException extends SCIMException {

    /**
     * CTOR
     *
     * @param message The exception message.
     */
    public SCIMConflictException(final String message) {
        // This maps to HTTP 409 with no scimType in the error response.
        super(message, 409);
    }

    /**
     * CTOR
     *
     * @param message The exception message.
     * @param type The SCIM type defined in the SCIM specification.
     */
    public SCIMConflictException(final String message, final ErrorResponse.ScimType type) {
        // This maps to HTTP 409 and adds a scimType that tells the client the kind of conflict.
        super(message, 409, type);
    }

}
