package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.EntitlementService;

/**
 * Interface representing an entitlement resource.
 *
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class EntitlementResource extends BaseSCIMResource {
    /**
     * The identifier for this resource.
     */
    private String entitlementId;

    /**
     * Constructor.
     *
     * @param entitlementId The entitlementId for this entitlement.
     *
     * @param parent The EntitlementListResource containing this resource.
     */
    public EntitlementResource(String entitlementId, EntitlementListResource parent) {
        // The base constructor has already parsed lookupByName from the query string when the id
        // is stored.
        super(parent);
        this.entitlementId = entitlementId;
    }

    /**
     * Obtain a Resource representation of an entitlement.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The Entitlement Resource.
     */
    @GET
    public Resource getEntitlement(@QueryParam("attributes") final String attributes,
                                       @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Authorization comes first, so an unauthorized caller sees that failure before the
        // lookupByName error.
        authorize(new OAuthRightAuthorizer("ReadSCIMEntitlement"));
        // Entitlements are addressed only by id, so a name lookup request fails outright.
        if (super.shouldLookupByName()) {
            throw new Exception("Entitlement Resource does not support lookupByName, because Entitlement object does not have name.");
        }

        // If-None-Match is forwarded for a conditional read and is null when absent.
        return getService().getResource(entitlementId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private EntitlementService getService() {
        return new EntitlementService(getSCIMServerContext());
    }
}
