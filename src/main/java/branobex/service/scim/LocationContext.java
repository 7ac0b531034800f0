package branobex.service.scim;

/**
 * This is an interface for abstracting the location logic for
 * subservices
 */
public interface LocationContext {
    /**
     * Returns the base resource path for this context information
     * @return base location for this context
     */
    public String getRootURL();

    /**
     * Generates a location for a sub part of the current context
     * @param path string to append to the context root
     * @return location string
     */
    public String getSubPathURL(String... path);
}
