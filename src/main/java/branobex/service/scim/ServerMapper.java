package branobex.service.scim;

import branobex.scim.common.ComplexValue;
import branobex.scim.common.SCIMException;
import branobex.scim.common.Schema;
import branobex.scim.mapping.Mapper;
import branobex.scim.mapping.SchemaMapping;
import branobex.service.scim.mapping.ObjectUtilAdapter;

public class ServerMapper extends Mapper {

    public ServerMapper(ServerContext scimContext) {
        super(scimContext, new ServerMappingConfiguration(scimContext.getContext()), new ObjectUtilAdapter());
    }

    /**
     * Return the SchemaMapping for the given schema id.
     *
     * This allows you to override the return of the schema mapping based on the schema id.
     *
     * @param schemaId
     * @return schemaMapping
     */
    @Override
    public SchemaMapping getSchemaMapping(String schemaId, Schema schema) {

        if (schemaId.startsWith("urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:")) {
            // dymanicly build schema mapping by schema.getAttributes()
            return getServerMappingConfiguration().getDynamicSchemaPropertyMapping(schemaId, schema);
        } else {
            return super.getSchemaMapping(schemaId, schema);
        }

    }

    protected ServerMappingConfiguration getServerMappingConfiguration() {
        if (this.mappingConfig instanceof ServerMappingConfiguration) {
            return (ServerMappingConfiguration) this.mappingConfig;
        } else {
            throw new IllegalStateException("MappingConfiguration is not an instance of ServerMappingConfiguration");
        }
    }

    @Override
    protected void applySchema(Object object, String schemaId, ComplexValue schemaValue ) throws SCIMException {
        super.applySchema(object, schemaId, schemaValue);
    }

}
