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
import branobex.service.scim.UserService;

/**
 * JAX-RS Resource implementation for handling a User list request.
 */
@Produces({"application/scim+json", "application/json"})
@Consumes({"application/scim+json", "*/*"})
@Path("Users")
public class UserListResource extends BaseSCIMListResource {
    
    /**
     * Create new user.
     * 
     * @param resource       UserResource containing info for new user.
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     * 
     * @return Response containing created UserResource.
     * 
     * @throws Exception
     */
    @POST
    public Response createUser(branobex.scim.common.UserResource resource, @QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes) throws Exception {
        // CreateSCIMUser is checked before the body is handed to the service, so nothing is
        // created for an unauthorized caller.
        authorize(new OAuthRightAuthorizer("CreateSCIMUser"));
        Resource response = getService().createResource(resource, attributes, excludedAttributes);
        // Responds 201 with the created user as the body. SCIMMessageBodyWriter adds the Location
        // and ETag headers from the user's meta, but only when those values are non-blank.
        return Response.created(null).entity(response).build();
    }
    
    /**
     * Retrieve a specific user by the given username or id.
     * 
     * @param usernameOrId String representing username or id of user to be retrieved.
     * 
     * @return Default UserResource instance for the given username/id.
     * 
     * @throws Exception
     */
    @Path("{usernameOrId}")
    public UserResource getUser(@PathParam("usernameOrId") String usernameOrId) throws Exception {
        // Sub-resource locator that does no authorization itself. Each UserResource method checks
        // its own right: read, update or delete.
        return new UserResource(usernameOrId, this);
    }
    
    /**
     * Retrieve a list of users from the SCIM service, optionally using filtering and sorting.
     * 
     * @param filter String filter expression.
     * @param sortBy String from the SortBy enum.
     * @param sortOrder String from the SortOrder enum.
     * @param startIndex String index of first object to return.
     * @param count String count of objects to return.
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     * 
     * @return ListResponse containing all user objects matching given criteria.
     * 
     * @throws Exception 
     */
    @GET
    public ListResponse list(@QueryParam("filter") String filter,
            @QueryParam("sortBy") String sortBy, @QueryParam("sortOrder") String sortOrder,
            @QueryParam("startIndex") String startIndex, @QueryParam("count") String count,
            @QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes) throws Exception {
        // Listing needs the same ReadSCIMUser right as reading a single user.
        authorize(new OAuthRightAuthorizer("ReadSCIMUser"));
        // Paging and sorting values are passed as raw strings. This method checks none of them,
        // and a null value means the query parameter was absent.
        return getService().listResource(filter, sortBy, sortOrder, startIndex,
                count, attributes, excludedAttributes);
    }
    
    /**
     * Get a UserService instance.
     * 
     * @return A UserService instance.
     */
    private UserService getService() {
        // Builds a new service per call, bound to this request's SCIM server context.
        return new UserService(getSCIMServerContext());
    }

}
