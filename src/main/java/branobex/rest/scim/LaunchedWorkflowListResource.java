package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ListResponse;
import branobex.scim.common.Resource;
import branobex.service.scim.LaunchedWorkflowService;

/**
 * Interface representing a collection of LaunchedWorkflow resources.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("LaunchedWorkflows")
public class LaunchedWorkflowListResource extends BaseSCIMListResource {

    /**
     *
     * Obtain a LaunchedWorkflowResource by Id.
     *
     * @param nameOrId A workflow instance Id or name.
     *
     * @return The LaunchedWorkflowResource representing the result.
     */
    @Path("{nameOrId}")
    public LaunchedWorkflowResource getResult(@PathParam("nameOrId") String nameOrId) throws Exception {
        // Locator only, with no right checked here. LaunchedWorkflowResource checks
        // ReadSCIMLaunchedWorkflow on GET.
        return new LaunchedWorkflowResource(nameOrId, this);
    }

    /**
     *
     * Launch workflow
     *
     * @param resource The resource describing the workflow launch.
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The LaunchedWorkflow resource upon completion.
     */
    @POST
    public Response launch(final Resource resource,
                             @QueryParam("attributes") final String attributes,
                             @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Launching needs the Create right, which is separate from the Read right used for
        // listing.
        authorize(new OAuthRightAuthorizer("CreateSCIMLaunchedWorkflow"));
        // createResource returns only the resource, so the status is fixed below rather than taken
        // from the service.
        Resource response = getService().createResource(resource, attributes, excludedAttributes);
        // Always 201 Created with the resource as body. Any failure has to surface as an exception
        // to change the status.
        return Response.created(null).entity(response).build();
    }

    /**
     *
     * Obtain a ListResponse containing an array of resources for this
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
        // The right is checked before the service is built, so unauthorized callers never reach
        // the query.
        authorize(new OAuthRightAuthorizer("ReadSCIMLaunchedWorkflow"));
        // Filter, paging and sorting values are passed through as unparsed strings.
        return getService().listResource(filter, sortBy, sortOrder, startIndex, count, attributes, excludedAttributes);
    }

    /*********************************************************************
     * private methods.                                                  *
     *********************************************************************/
    private LaunchedWorkflowService getService() {
        // A new service on each call, bound to this request's context and lookupByName flag.
        return new LaunchedWorkflowService(getSCIMServerContext());
    }

}
