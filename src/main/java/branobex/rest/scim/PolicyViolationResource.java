package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.PolicyViolationService;

/**
 * Interface representing a policy violation resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class PolicyViolationResource extends BaseSCIMResource {
    /**
     * The policyViolationId for this resource.
     */
    private String policyViolationId;

    /**
     * Constructor.
     *
     * @param policyViolationId The policyViolationId for this policyViolation.
     *
     * @param parent The PolicyViolationListResource containing this resource.
     */
    public PolicyViolationResource(String policyViolationId, PolicyViolationListResource parent) {
        // The base constructor has already parsed lookupByName from the query string when the id
        // is stored.
        super(parent);
        this.policyViolationId = policyViolationId;
    }

    /**
     * Obtain a Resource representation of a policyViolation.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The PolicyViolation Resource.
     */
    @GET
    public Resource getPolicyViolation(@QueryParam("attributes") final String attributes,
                                @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Authorization comes first, so an unauthorized caller sees that failure before the
        // lookupByName error.
        authorize(new OAuthRightAuthorizer("ReadSCIMPolicyViolation"));
        // Policy violations are addressed only by id, so a name lookup request fails outright.
        if (super.shouldLookupByName()) {
            throw new Exception("PolicyViolation Resource does not support lookupByName, because PolicyViolation object does not have name.");
        }

        // If-None-Match is forwarded for a conditional read and is null when absent.
        return getService().getResource(policyViolationId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private PolicyViolationService getService() {
        return new PolicyViolationService(getSCIMServerContext());
    }
}
