/*
 * Serves one SCIM resource type, named by the path segment that ResourceTypeListResource passes
 * in. A GET checks the ReadSCIMResourceType right, then asks ResourceTypeBuilder for that type,
 * handing it a server context built from this request's base URI.
 */
package branobex.rest.scim;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ResourceType;
import branobex.service.scim.ResourceTypeBuilder;

/**
 * Interface representing a ResourceType resource.
 */
public class ResourceTypeResource extends BaseSCIMResource {
    /**
     * Raw path segment from the parent, passed to the builder unchanged.
     */
    private String resourceType;

    public ResourceTypeResource(String resourceType, ResourceTypeListResource parent) {
        super(parent);
        this.resourceType = resourceType;

    }

    /**
     * Obtain a Resource representation of a ResourceType.
     *
     * @return The ResourceType Resource.
     */
    @GET
    @Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
    public ResourceType getResourceType() throws Exception {
        authorize(new OAuthRightAuthorizer("ReadSCIMResourceType"));
        return ResourceTypeBuilder.getResponse(getSCIMServerContext(), resourceType);
    }
}
