package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.CheckedPolicyViolationService;

/**
 * Interface representing endpoint to check Policy Violation SCIM
 * resources.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
@Path("CheckedPolicyViolations")
public class CheckedPolicyViolationListResource extends BaseSCIMListResource {

    /**
     *
     * Check policy violations for the given resource and return a
     * CheckedPolicyViolation resource.
     *
     * @param resource  The resource for a checked policy violation resource.
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The CheckedPolicyViolation resource upon completion.
     */
    @POST
    public Resource checkPolicyViolations(final Resource resource,
                                @QueryParam("attributes") final String attributes,
                                @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // The check is exposed as a POST, so it needs the Create right rather than a Read right.
        authorize(new OAuthRightAuthorizer("CreateSCIMCheckedPolicyViolation"));
        // The resource is returned directly, so JAX-RS sends its default success status, not 201.
        return getService().createResource(resource, attributes, excludedAttributes);
    }

    /*********************************************************************
     * private methods.                                                  *
     *********************************************************************/

    private CheckedPolicyViolationService getService() {
        // A new service on each call, bound to this request's context.
        return new CheckedPolicyViolationService(getSCIMServerContext());
    }
}
