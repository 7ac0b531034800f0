/*
 * Holds the SCIM JSON media type, as annotation string and as object.
 */
package branobex.rest.scim;

public class MediaType {
    public static final String SCIM = "application/scim+json";
    public static final javax.ws.rs.core.MediaType SCIM_TYPE = new javax.ws.rs.core.MediaType("application", "scim+json");
}
