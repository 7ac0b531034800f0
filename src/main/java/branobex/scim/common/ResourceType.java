package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A SCIM resource type (RFC 7643 section 6): its endpoint, core schema and schema extensions.
 */
public class ResourceType implements SCIMObject {

    /**
     * A schema extension of a resource type.
     */
    public static class SchemaExtension {

        private String schema;
        private boolean required;

        public SchemaExtension() {
        }

        /**
         * Returns the URN of the extension schema.
         */
        public String getSchema() {
            return this.schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        /**
         * Returns true if a resource must carry the extension.
         */
        public boolean isRequired() {
            return this.required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }
    }

    private String id;
    private String name;
    private String description;
    private String endpoint;
    private String schema;
    private List<SchemaExtension> schemaExtensions = new ArrayList<SchemaExtension>();
    private Metadata meta;

    /**
     * CTOR
     *
     * @param id The id of the resource type, e.g. "User".
     */
    public ResourceType(String id) {
        this.id = id;
    }

    /**
     * Returns the id of the resource type.
     *
     * @param schemaUrn The URN of the ResourceType schema (urn:ietf:params:scim:schemas:core:2.0:ResourceType).
     * @return The id.
     */
    public String getId(String schemaUrn) {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the endpoint relative to the service root, e.g. "/Users".
     */
    public String getEndpoint() {
        return this.endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the URN of the core schema.
     */
    public String getSchema() {
        return this.schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Returns the schema extensions.
     *
     * @return The live list, never null.
     */
    public List<SchemaExtension> getSchemaExtensions() {
        return this.schemaExtensions;
    }

    public void addSchemaExtension(SchemaExtension extension) {
        this.schemaExtensions.add(extension);
    }

    @Override
    public Metadata getMeta() {
        return this.meta;
    }

    /**
     * Sets the meta data of the resource type.
     *
     * @param schemaUrn The URN of the ResourceType schema.
     * @param meta The meta data, written as "meta".
     */
    public void setMeta(String schemaUrn, Metadata meta) {
        this.meta = meta;
    }
}
