package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.RoleService;

/**
 * JAX-RS Resource implementation for handling a SCIM Role request.
 */
@Produces({"application/scim+json", "application/json"})
@Consumes({"application/scim+json", "*/*"})
public class RoleResource extends BaseSCIMResource {

    /**
     * String that represents the Role id or name being requested.
     */
    private String roleId;

    /**
     * Constructor
     *
     * @param roleId String that represents the Role id or name being requested.
     * @param parent  RoleListResource that this resource is a child of.
     */
    public RoleResource(String roleId, RoleListResource parent) {
        // The parent list resource goes to the base class. This resource keeps only the raw id or
        // name taken from the path.
        super(parent);
        this.roleId = roleId;
    }

    /**
     * Retrieve the Role from the SCIM service for the specified ID.
     *
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     *
     * @return Resource representing the found Role or null if not found.
     *
     * @throws Exception
     */
    @GET
    public Resource getRole(@QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes)
            throws Exception {
        // Authorization is checked before the service is built, so a caller without ReadSCIMRole
        // never triggers a lookup.
        authorize(new OAuthRightAuthorizer("ReadSCIMRole"));
        // The client's If-None-Match tag goes with the lookup. That tag is the meta version the
        // message body writer sent as ETag.
        return getService().getResource(roleId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    /**
     * Get a RoleService instance.
     *
     * @return A RoleService instance.
     */
    private RoleService getService() {
        // Builds a new service on every call, bound to this request's SCIM server context, so no
        // state is kept between requests.
        return new RoleService(getSCIMServerContext());
    }
}
