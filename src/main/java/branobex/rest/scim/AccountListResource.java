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
import branobex.service.scim.AccountService;

/**
 * Interface representing a collection of AccountResource SCIM resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("Accounts")
public class AccountListResource extends BaseSCIMListResource {

    /**
     * Obtain an AccountResource by accountNameOrId.
     *
     * @param accountNameOrId The account name or id.
     * @return The AccountResource class represents a single account.
     *
     * @throws Exception
     */
    @Path("{accountNameOrId}")
    public AccountResource getAccount(@PathParam("accountNameOrId") String accountNameOrId)
            throws Exception {
        // Sub-resource locator with no HTTP method, so no right is checked here. Each
        // AccountResource method authorizes its own verb.
        return new AccountResource(accountNameOrId, this);
    }

    /**
     *
     * Obtain a ListResponse containing an array of account resources for this
     * collection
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
        // Authorization runs before the service is built, so a caller without ReadSCIMAccount
        // never reaches the query.
        authorize(new OAuthRightAuthorizer("ReadSCIMAccount"));
        // Paging and sorting values stay raw strings here; startIndex, count and sortOrder are
        // passed through unparsed.
        return getService().listResource(filter, sortBy, sortOrder, startIndex, count, attributes, excludedAttributes);
    }

    /**
     * Create a new Account resource.
     *
     * @param resource  The resource for an account resource.
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The Account resource upon creation.
     */
    @POST
    public Response createAccount(final Resource resource,
                                @QueryParam("attributes") final String attributes,
                                @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // CreateSCIMAccount is checked before any account work starts.
        authorize(new OAuthRightAuthorizer("CreateSCIMAccount"));
        AccountService.ResourceResponse resp = getService().createAccount(resource, attributes, excludedAttributes);
        // The HTTP status comes from the service result rather than a fixed 201, so the service
        // decides what outcome the client sees.
        return Response.status(resp.getHttpStatus()).entity(resp.getResource()).build();
    }

    /*********************************************************************
     * private methods.                                                  *
     *********************************************************************/

    private AccountService getService() {
        // A new service on each call, bound to this request's context, which includes its
        // lookupByName flag.
        return new AccountService(getSCIMServerContext());
    }
}
