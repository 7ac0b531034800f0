package branobex.rest.scim;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.ListResponse;
import branobex.service.scim.SCIMForbiddenException;
import branobex.service.scim.SchemaBuilder;

/**
 * JAX-RS Resource implementation for handling SCIM schema requests.
 */
@Path("Schemas")
public class SchemaListResource extends BaseSCIMListResource {

    /**
     * Retrieve a specific schema by the given SCIM schema ID.
     *
     * @param schemaId String representing the SCIM schema ID to retrieve.
     *
     * @return Default Schema instance for the given schemaId.
     *
     * @throws Exception
     */
    @Path("{schemaId}")
    public SchemaResource getSchema(@PathParam("schemaId") String schemaId) throws Exception {
        // This is a sub-resource locator with no HTTP method, so no authorization happens here.
        // The ReadSCIMSchema check runs in the child's GET.
        return new SchemaResource(schemaId, this);
    }

    /**
     * List schemas.
     *
     * @param filter Filter string (per the SCIM spec)
     *
     * @return ListResponse representing all the schemas
     *
     * @throws Exception
     */
    @GET
    @Produces({"application/scim+json", "application/json"})
    public ListResponse getList(@QueryParam("filter") String filter) throws Exception {
        // Authorization runs before filter validation, so a caller without the right gets the
        // authorization failure, not the filter error.
        authorize(new OAuthRightAuthorizer("ReadSCIMSchema"));
        // Filtering the schema list is not supported.
        if (filter != null && filter.length() > 0) {
            // Null and empty filters both mean no filter. Any other value is rejected with the
            // invalidFilter SCIM type.
            throw new SCIMForbiddenException("Query filter is not supported.", ErrorResponse.ScimType.INVALID_FILTER);
        }
        return SchemaBuilder.getResponse(getSCIMServerContext());
    }

}
