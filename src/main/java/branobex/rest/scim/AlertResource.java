package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.AlertService;

/**
 * Interface representing an alert resource.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class AlertResource extends BaseSCIMResource {
    /**
     * The id for this resource.
     */
    private String alertId;

    /**
     * Constructor.
     *
     * @param alertId The id for this alert.
     *
     * @param parent The AlertListResource containing this resource.
     */
    public AlertResource(String alertId, AlertListResource parent) {
        // The parent supplies the request context. The base constructor has already read
        // lookupByName by the time the id is stored.
        super(parent);
        this.alertId = alertId;
    }

    /**
     * Obtain a Resource representation of an alert.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The Alert Resource.
     */
    @GET
    public Resource getAlert(@QueryParam("attributes") final String attributes,
                                       @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Alerts do not reject lookupByName. The flag reaches the service only through the server
        // context.
        authorize(new OAuthRightAuthorizer("ReadSCIMAlert"));
        // If-None-Match is null when absent.
        return getService().getResource(alertId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private AlertService getService() {
        return new AlertService(getSCIMServerContext());
    }
}
