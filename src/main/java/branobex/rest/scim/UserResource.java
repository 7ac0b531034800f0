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
import branobex.service.scim.UserService;

/**
 * JAX-RS Resource implementation for handling a User request.
 */
@Produces({"application/scim+json", "application/json"})
@Consumes({"application/scim+json", "*/*"})
public class UserResource extends BaseSCIMResource {
    
    /**
     * String that represents the username or id of user being requested.
     */
    private String usernameOrId;
    
    /**
     * Constructor
     * @param usernameOrId String that represents the username or id of user being requested.
     * @param parent SCIMResource parent resource.
     */
    public UserResource(String usernameOrId, UserListResource parent) {
        super(parent);
        // Only the raw username or id from the path is kept. The service decides which one it
        // matches.
        this.usernameOrId = usernameOrId;
    }
    
    /**
     * Retrieve the User from the SCIM service for the specified username or id.
     *
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     * 
     * @return Resource representing the found User or null if not found.
     * 
     * @throws Exception
     */
    @GET
    public Resource getUser(@QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes)
        throws Exception {
        // Each HTTP method checks its own right, and always before the service is created.
        authorize(new OAuthRightAuthorizer("ReadSCIMUser"));
        // The client's If-None-Match tag is forwarded. It is the meta version the writer emitted
        // as ETag.
        return getService().getResource(usernameOrId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }
    
    /**
     * Update User in the SCIM service.
     *
     * @param resource UserResource instance to update with.
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     *
     * @return Response containing the updated User.
     * 
     * @throws Exception
     */
    @PUT
    public Response updateUser(branobex.scim.common.UserResource resource, @QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes)
        throws Exception {
        // UpdateSCIMUser is checked before the request body reaches the service.
        authorize(new OAuthRightAuthorizer("UpdateSCIMUser"));
        // The If-Match tag is passed with the update. Clients obtain it from the ETag header the
        // writer sets.
        Resource response = getService().updateResource(usernameOrId, resource, attributes, excludedAttributes, getIfMatchHeaderValue());
        // Responds 200 with the updated user. The writer adds a new ETag from its meta version
        // when that version is non-blank.
        return Response.ok().entity(response).build();
    }
    
    /**
     * Delete User in the SCIM service.
     *
     * @return Response with no content.
     *
     * @throws Exception
     */
    @DELETE
    public Response deleteUser() throws Exception {
        // DeleteSCIMUser is checked before anything is removed.
        authorize(new OAuthRightAuthorizer("DeleteSCIMUser"));
        // The client's If-Match tag, the meta version emitted as ETag, goes with the delete.
        getService().deleteResource(usernameOrId, getIfMatchHeaderValue());
        // Responds 204 with no entity, so the message body writer is never invoked and no Location
        // or ETag header is added.
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    /**
     * Get a UserService instance.
     * @return A UserService instance.
     */
    private UserService getService() {
        // Builds a new service per call, bound to this request's SCIM server context.
        return new UserService(getSCIMServerContext());
    }

}
