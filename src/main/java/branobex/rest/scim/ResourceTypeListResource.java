package branobex.rest.scim;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.ListResponse;
import branobex.scim.common.ResourceType;
import branobex.service.scim.ResourceTypeBuilder;
import branobex.service.scim.SCIMForbiddenException;

/**
 * Interface representing a collection of ResourceType SCIM resource.
 */
@Path("ResourceTypes")
public class ResourceTypeListResource extends BaseSCIMListResource {

    /**
     * Obtain a ResourceTypeResource by resource type name.
     *
     * @param resourceType The resource type name.
     *
     * @return The ResourceTypeResource.
     */
    @Path("{resourceType}")
    public ResourceTypeResource getResourceType(@PathParam("resourceType") String resourceType)
            throws Exception {
        // Locator only. ResourceTypeResource checks ReadSCIMResourceType on GET.
        return new ResourceTypeResource(resourceType, this);
    }

    /**
     *
     * Obtain a ListResponse containing an array of resource type resources for this
     * collection.
     *
     * @param filter A SCIM filter expression.
     *
     * @return The ListResponse that conforms the spec for list resources.
     */
    @GET
    @Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
    public ListResponse<ResourceType> getList(@QueryParam("filter") final String filter) throws Exception {
        authorize(new OAuthRightAuthorizer("ReadSCIMResourceType"));
        // Any non-empty filter is rejected. A null or empty filter returns the full list.
        if (filter != null && filter.length() > 0) {
            throw new SCIMForbiddenException("Query filter is not supported.", ErrorResponse.ScimType.INVALID_FILTER);
        }

        // The list is built from the server context alone, with no paging or sorting parameters.
        return ResourceTypeBuilder.getResponse(getSCIMServerContext());
    }
}
