package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ListResponse;
import branobex.service.scim.ApplicationService;

/**
 * Interface representing a collection of Application SCIM resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("Applications")
public class ApplicationListResource extends BaseSCIMListResource {

    /**
     *
     * Obtain an ApplicationResource by id or name.
     *
     * @param applicationId The application id or name.
     *
     * @return The Application Resource.
     */
    @Path("{applicationId}")
    public ApplicationResource get(@PathParam("applicationId") String applicationId) throws Exception {
        // Locator only. The application GET checks ReadSCIMApplication itself.
        return new ApplicationResource(applicationId, this);
    }

    /**
     *
     * Obtain a ListResponse containing an array of application resources for this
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
        authorize(new OAuthRightAuthorizer("ReadSCIMApplication"));
        return new ApplicationService(getSCIMServerContext()).listResource(filter, sortBy, sortOrder, startIndex, count,
                attributes, excludedAttributes);
    }
}
