package branobex.scim.common;

/**
 * A checked exception that carries the SCIM error response to send to the client.
 */
public class SCIMException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ErrorResponse errorResponse;

    /**
     * CTOR for an internal error (status 500).
     *
     * @param message The exception message, used as the detail.
     */
    public SCIMException(String message) {
        this(message, 500);
    }

    /**
     * CTOR for an internal error (status 500).
     *
     * @param cause The exception cause, whose message is used as the detail.
     */
    public SCIMException(Throwable cause) {
        this(cause, 500, null);
    }

    /**
     * CTOR
     *
     * @param message The exception message, used as the detail.
     * @param status The HTTP status.
     */
    public SCIMException(String message, int status) {
        this(message, status, null);
    }

    /**
     * CTOR
     *
     * @param message The exception message, used as the detail.
     * @param status The HTTP status.
     * @param scimType The SCIM type defined in the SCIM specification, may be null.
     */
    public SCIMException(String message, int status, ErrorResponse.ScimType scimType) {
        super(message);
        this.errorResponse = buildErrorResponse(message, status, scimType);
    }

    /**
     * CTOR
     *
     * @param cause The exception cause, whose message is used as the detail.
     * @param status The HTTP status.
     * @param scimType The SCIM type defined in the SCIM specification, may be null.
     */
    public SCIMException(Throwable cause, int status, ErrorResponse.ScimType scimType) {
        super((cause == null) ? null : cause.getMessage(), cause);
        this.errorResponse = buildErrorResponse(getMessage(), status, scimType);
    }

    /**
     * Returns the error response of the exception. It may be changed by the caller.
     */
    public ErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    private static ErrorResponse buildErrorResponse(String detail, int status, ErrorResponse.ScimType scimType) {
        ErrorResponse response = new ErrorResponse();
        response.setStatus(status);
        response.setScimType(scimType);
        response.setDetail(detail);
        return response;
    }
}
