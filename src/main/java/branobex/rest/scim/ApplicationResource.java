package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.ApplicationService;

/**
 * Resource that provides a REST level representation of the IdentityIQ
 * application object.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class ApplicationResource extends BaseSCIMResource {

    /**
     * The name or id for this resource.
     */
    private String appnameOrId;

    /**
     * Constructor.
     * @param appnameOrId The name or id for this application.
     * @param parent The ApplicationListResource containing this resource.
     */
    public ApplicationResource(String appnameOrId, ApplicationListResource parent) {
        // The base constructor reads lookupByName from the query before the name or id is stored.
        super(parent);
        this.appnameOrId = appnameOrId;
    }

    /**
     * Obtain a Resource representation of an application.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The resource representing the application.
     */
    @GET
    public Resource getApplication(@QueryParam("attributes") final String attributes,
                                       @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Unlike accounts, applications do not reject lookupByName. The flag travels in the server
        // context built by getService.
        authorize(new OAuthRightAuthorizer("ReadSCIMApplication"));
        // If-None-Match is forwarded for a conditional read and is null when absent.
        return getService().getResource(appnameOrId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private ApplicationService getService() {
        return new ApplicationService(getSCIMServerContext());
    }
}
