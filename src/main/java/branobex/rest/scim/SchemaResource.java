package branobex.rest.scim;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Schema;
import branobex.service.scim.SchemaBuilder;

/**
 * JAX-RS Resource implementation for handling a specific SCIM schema requests.
 */
public class SchemaResource extends BaseSCIMResource {
    
    /**
     * String representing the SCIM schema ID being requested.
     */
    private String schemaId;
    
    /**
     * Constructor.
     * 
     * @param schemaId      String representing the SCIM schema ID being requested.
     * @param parent        SchemaListResource parent resource.
     */
    public SchemaResource(String schemaId, SchemaListResource parent) {
        super(parent);
        // The schema id is kept exactly as it appeared in the path.
        this.schemaId = schemaId;
    }
    
    /**
     * Get the Schema for the given schemaId.
     * 
     * @return Schema for the given schemaId.
     * 
     * @throws Exception
     */
    @GET
    @Produces({"application/scim+json", "application/json"})
    public Schema getSchema() throws Exception {
        authorize(new OAuthRightAuthorizer("ReadSCIMSchema"));
        // Authorization is repeated here because the parent's locator does none. Resolving the id
        // is left to SchemaBuilder.
        return SchemaBuilder.getResponse(getSCIMServerContext(), schemaId);
    }

}
