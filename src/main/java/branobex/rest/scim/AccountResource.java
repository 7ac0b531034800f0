package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.AccountService;

/**
 * Interface representing a account resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class AccountResource extends BaseSCIMResource {
    /**
     * The identifier for this resource.
     */
    private String accountNameOrId;

    // The locator builds one instance per matched request, so the path value stays fixed for this
    // object's lifetime.
    public AccountResource(String accountNameOrId, AccountListResource parent) {
        super(parent);
        this.accountNameOrId = accountNameOrId;
    }

    /**
     * Obtain a Resource representation of an account.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The Account Resource.
     */
    @GET
    public Resource getAccount(@QueryParam("attributes") final String attributes,
                                    @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Authorization comes before the lookupByName check, so an unauthorized caller gets the
        // authorization failure, not the lookup error.
        authorize(new OAuthRightAuthorizer("ReadSCIMAccount"));
        // On this read the path value must be an id. Asking for a name lookup fails outright.
        if (super.shouldLookupByName()) {
            throw new Exception("Account Resource does not support lookupByName, because Account object does not have name.");
        }

        // If-None-Match is forwarded for a conditional read. It is null when the client sends no
        // such header.
        return getService().getResource(accountNameOrId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    /**
     * Modify an Account resource.
     *
     * @param resource  The resource for an account resource.
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The modified Account resource.
     */
    @PUT
    public Response updateAccount(final Resource resource,
                                    @QueryParam("attributes") final String attributes,
                                    @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        authorize(new OAuthRightAuthorizer("UpdateSCIMAccount"));
        // If-Match is forwarded for a conditional update and is null when absent. Status and
        // entity both come from the service result.
        AccountService.ResourceResponse resp
                = getService().updateAccount(accountNameOrId, resource, attributes, excludedAttributes, getIfMatchHeaderValue());
        return Response.status(resp.getHttpStatus()).entity(resp.getResource()).build();
    }

    /**
     * Delete an Account resource.
     *
     * @return The deleted Account resource.
     */
    @DELETE
    public Response deleteAccount() throws Exception {
        authorize(new OAuthRightAuthorizer("DeleteSCIMAccount"));
        // Delete is conditional on If-Match only when the client supplies it. The returned status
        // and entity come from the service.
        AccountService.ResourceResponse resp = getService().deleteAccount(accountNameOrId, getIfMatchHeaderValue());
        return Response.status(resp.getHttpStatus()).entity(resp.getResource()).build();
    }

    /*********************************************************************
     * private methods.                                                  *
     *********************************************************************/

    private AccountService getService() {
        // A new service on each call, bound to this request's context.
        return new AccountService(getSCIMServerContext());
    }
}
