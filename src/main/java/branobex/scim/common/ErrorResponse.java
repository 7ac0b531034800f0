package branobex.scim.common;

/**
 * A SCIM error response (RFC 7644 section 3.12): the HTTP status, an optional scimType and a
 * detail message.
 */
public class ErrorResponse implements SCIMObject {

    /**
     * The SCIM error types, with their JSON names.
     */
    public enum ScimType {
        INVALID_FILTER("invalidFilter"),
        INVALID_VALUE("invalidValue"),
        INVALID_SYNTAX("invalidSyntax"),
        MUTABILITY("mutability"),
        UNIQUENESS("uniqueness"),
        TOO_MANY("tooMany");

        private final String jsonName;

        ScimType(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Returns the name in the SCIM JSON, e.g. "invalidFilter".
         */
        public String getJsonName() {
            return this.jsonName;
        }
    }

    private int status;
    private ScimType scimType;
    private String detail;

    public ErrorResponse() {
    }

    /**
     * Returns the HTTP status code.
     */
    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the SCIM error type, or null when not set.
     */
    public ScimType getScimType() {
        return this.scimType;
    }

    public void setScimType(ScimType scimType) {
        this.scimType = scimType;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * An error response has no meta data.
     */
    @Override
    public Metadata getMeta() {
        return null;
    }
}
