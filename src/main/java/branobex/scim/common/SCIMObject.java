package branobex.scim.common;

/**
 * A top-level SCIM object that is read from or written to a request or response body: a
 * Resource, a ListResponse, an ErrorResponse, a Schema or a ResourceType.
 */
public interface SCIMObject {

    /**
     * Returns the meta data of the object.
     *
     * @return The meta data, or null when the object has none.
     */
    Metadata getMeta();
}
