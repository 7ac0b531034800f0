package branobex.service.scim;

import branobex.scim.common.ListResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.common.Schema;

/**
 * Builds SCIM schema responses.
 */
public class SchemaBuilder  {

    public static final String SCHEMAS_PATH = "Schemas";

    /**
     * Returns a list of SCIM schemas wrapped in a SCIM ListResponse.
     * @param scimServerContext ServerContext
     * @return ListResponse<Schema>
     */
    public static ListResponse<Schema> getResponse(ServerContext scimServerContext) throws SCIMException {
        // Returns every schema from the context's schema map in one response; application schemas
        // are built on demand and are not listed.
        return scimServerContext.getSchemas();
    }

    /**
     * Returns a single SCIM schema object if it exists.
     * @param scimServerContext ServerContext
     * @param schemaId id of the schema
     * @return the schema
     */
    public static Schema getResponse(ServerContext scimServerContext, String schemaId) throws SCIMException {
        // A null id throws NullPointerException in ServerContext, and an unknown application
        // schema may already throw not-found there.
        Schema result = scimServerContext.getSchema(schemaId);
        if (result == null) {
            throw new SCIMObjectNotFoundException("Schema " + schemaId + " not found");
        }
        return result;
    }

}
