package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A SCIM schema definition (RFC 7643 section 7): its id (the schema URN), name, description and
 * attributes.
 */
public class Schema implements SCIMObject {

    private String id;
    private String name;
    private String description;
    private List<SchemaAttribute> attributes = new ArrayList<SchemaAttribute>();
    private Metadata meta;

    public Schema() {
    }

    /**
     * Returns the schema URN.
     */
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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
     * Returns the top-level attributes of the schema.
     *
     * @return The live list of attributes, never null.
     */
    public List<SchemaAttribute> getAttributes() {
        return this.attributes;
    }

    /**
     * Returns the top-level attribute with the given name.
     *
     * @param name The attribute name, matched exactly.
     * @return The attribute, or null when absent.
     */
    public SchemaAttribute getAttribute(String name) {
        for (SchemaAttribute attribute : this.attributes) {
            if (attribute.getName() != null && attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Appends a top-level attribute.
     */
    public void addAttribute(SchemaAttribute attribute) {
        this.attributes.add(attribute);
    }

    @Override
    public Metadata getMeta() {
        return this.meta;
    }

    /**
     * Sets the meta data of the schema.
     *
     * @param schemaUrn The URN of the Schema schema (urn:ietf:params:scim:schemas:core:2.0:Schema).
     * @param meta The meta data, written as "meta".
     */
    public void setMeta(String schemaUrn, Metadata meta) {
        this.meta = meta;
    }
}
