package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ListResponse;
import branobex.service.scim.ObjectConfigService;

/**
 * Interface representing a collection of ObjectConfig SCIM resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("ObjectConfig")
public class ObjectConfigListResource extends BaseSCIMListResource {

    /**
     *
     * Obtain an ObjectConfigResource by id or name.
     *
     * @param objectConfigId The object config id or name.
     *
     * @return The ObjectConfig Resource.
     */
    @Path("{objectConfigId}")
    public ObjectConfigResource get(@PathParam("objectConfigId") String objectConfigId) throws Exception {
        // Locator only. The object config GET checks ReadSCIMObjectConfig itself.
        return new ObjectConfigResource(objectConfigId, this);
    }

    /**
     *
     * Obtain a ListResponse containing an array of object config resources for this
     * collection.
     *
     * @param filter A SCIM filter expression.
     * @param sortBy A SCIM attribute path.
     * @param sortOrder SCIM sort order. "ascending" or "descending"
     * @param startIndex The start index of the returned collection.
     * @param count the desired maximum number of query results per page
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The ListResponse that conforms the spec for list resources.
     */
    @GET
    public ListResponse list(@QueryParam("filter") final String filter,
                             @QueryParam("sortBy") final String sortBy,
                             @QueryParam("sortOrder") final String sortOrder,
                             @QueryParam("startIndex") final String startIndex,
                             @QueryParam("count") final String count,
                             @QueryParam("attributes") final String attributes,
                             @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        authorize(new OAuthRightAuthorizer("ReadSCIMObjectConfig"));
        return new ObjectConfigService(getSCIMServerContext()).listResource(filter, sortBy, sortOrder, startIndex, count,
                attributes, excludedAttributes);
    }
}
