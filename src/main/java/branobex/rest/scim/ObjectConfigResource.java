package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.ObjectConfigService;

/**
 * Interface representing an ObjectConfig resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class ObjectConfigResource extends BaseSCIMResource {

    /* The name or Id for this resource. */
    private String objectConfigIdOrName;

    /**
     * Constructor.
     * @param objectConfigIdOrName the name or Id for this object config.
     */
    public ObjectConfigResource(String objectConfigIdOrName, ObjectConfigListResource parent) {
        // The base constructor reads lookupByName from the query before the id or name is stored.
        super(parent);
        this.objectConfigIdOrName = objectConfigIdOrName;
    }

    /**
     * Obtain a Resource representation of a object configuration.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The object config resource.
     */
    @GET
    public Resource getObjectConfig(@QueryParam("attributes") final String attributes,
                              @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Object configs accept lookupByName. The flag reaches the service through the server
        // context.
        authorize(new OAuthRightAuthorizer("ReadSCIMObjectConfig"));
        // If-None-Match is forwarded for a conditional read and is null when absent.
        return getService().getResource(objectConfigIdOrName, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private ObjectConfigService getService() {
        return new ObjectConfigService(getSCIMServerContext());
    }
}
