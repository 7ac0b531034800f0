package branobex.service.scim;

import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;

/**
 * Exception thrown when the client sends an invalid request.
 */
public class SCIMBadRequestException extends SCIMException {

    /**
     * CTOR
     *
     * @param message The exception message.
     * @param scimType The SCIM type defined in the SCIM specification.
     */
    public SCIMBadRequestException(final String message, final ErrorResponse.ScimType scimType) {
        // This maps to HTTP 400, and the scimType tells the client which kind of bad request it
        // sent.
        super(message, 400, scimType);
    }

    /**
     * CTOR
     *
     * @param cause The exception cause.
     * @param scimType The SCIM type defined in the SCIM specification.
     */
    public SCIMBadRequestException(final Throwable cause, final ErrorResponse.ScimType scimType) {
        // Same as above, but it keeps the underlying cause.
        super(cause, 400, scimType);
    }

}
