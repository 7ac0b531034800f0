package branobex.scim.common;

/**
 * The "meta" attribute of a SCIM object (RFC 7643 section 3.1): resourceType, created,
 * lastModified, location and version.
 */
public class Metadata extends ComplexValue {

    private static final String RESOURCE_TYPE = "resourceType";
    private static final String LOCATION = "location";
    private static final String VERSION = "version";

    public Metadata() {
    }

    /**
     * Sets the name of the resource type of the object.
     */
    public void setResourceType(String resourceType) {
        setValue(RESOURCE_TYPE, new SimpleValue(resourceType));
    }

    /**
     * Sets the URI of the object.
     */
    public void setLocation(String location) {
        setValue(LOCATION, new SimpleValue(location));
    }

    /**
     * Returns the URI of the object, used as the Location header.
     *
     * @return The location, or null when not set.
     */
    public String getLocation() {
        return getStringValue(LOCATION);
    }

    /**
     * Returns the version of the object, used as the ETag header.
     *
     * @return The version, or null when not set.
     */
    public String getVersion() {
        return getStringValue(VERSION);
    }
}
