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
import branobex.service.scim.AlertService;

/**
 * Interface representing a collection of Alert SCIM resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("Alerts")
public class AlertListResource extends BaseSCIMListResource {

    /**
     *
     * Obtain an AlertResource by id.
     *
     * @param alertId The alert id.
     *
     * @return The Alert Resource.
     */
    @Path("{alertId}")
    public AlertResource get(@PathParam("alertId") String alertId) throws Exception {
        // Locator only. The alert GET checks ReadSCIMAlert itself.
        return new AlertResource(alertId, this);
    }

    /**
     *
     * Obtain a ListResponse containing an array of alert resources for this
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
        authorize(new OAuthRightAuthorizer("ReadSCIMAlert"));
        // Filter, paging and sorting values are passed through as unparsed strings.
        return getService().listResource(filter, sortBy, sortOrder, startIndex, count, attributes, excludedAttributes);
    }

    /**
     *
     * Create a new Alert resource.
     *
     * @param resource  The resource for an alert resource.
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The Alert resource upon creation.
     */
    @POST
    public Response createAlert(final Resource resource,
                                @QueryParam("attributes") final String attributes,
                                @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        authorize(new OAuthRightAuthorizer("CreateSCIMAlert"));
        // createResource returns only the resource with no status, so the status is chosen locally
        // below.
        Resource respResource = getService().createResource(resource, attributes, excludedAttributes);
        // Always 201 Created, whatever the service did. Any other outcome has to surface as an
        // exception.
        return Response.created(null).entity(respResource).build();
    }

    /*********************************************************************
     * private methods.                                                  *
     *********************************************************************/
    private AlertService getService() {
        // A new service on each call, bound to this request's context and lookupByName flag.
        return new AlertService(getSCIMServerContext());
    }
}
