package branobex.scim.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SCIM resource (RFC 7643 section 3). The values are kept per schema: the core schema's
 * attributes, including "meta", in one ComplexValue and each extension's attributes in another.
 */
public class Resource implements SCIMObject {

    /**
     * The schema URNs of the resource; the first one is the core schema.
     */
    private List<String> schemas;

    /**
     * The values of each schema, keyed by schema URN, in the order they were added.
     */
    private Map<String, ComplexValue> values = new LinkedHashMap<String, ComplexValue>();

    public Resource() {
    }

    /**
     * Returns the schema URNs of the resource. The first entry is the core schema.
     *
     * @return The schema URNs, or null when never set.
     */
    public List<String> getSchemas() {
        return this.schemas;
    }

    /**
     * Sets the schema URNs of the resource. The first entry must be the core schema.
     */
    public void setSchemas(List<String> schemas) {
        this.schemas = schemas;
    }

    /**
     * Returns the core schema URN: the first entry of the schemas or, when they are not set, the
     * first schema whose value was added.
     *
     * @return The core schema URN, or null when there is none.
     */
    public String getCoreSchema() {
        if (this.schemas != null && !this.schemas.isEmpty()) {
            return this.schemas.get(0);
        }
        return this.values.isEmpty() ? null : this.values.keySet().iterator().next();
    }

    /**
     * Sets the values of a schema, replacing any values it had.
     *
     * @param schemaUrn The schema URN.
     * @param value The values of the schema.
     */
    public void addValue(String schemaUrn, ComplexValue value) {
        addValue(schemaUrn, value, true);
    }

    /**
     * Sets the values of a schema.
     *
     * @param schemaUrn The schema URN.
     * @param value The values of the schema.
     * @param replace If true an existing value of the schema is replaced, otherwise it is kept.
     */
    public void addValue(String schemaUrn, ComplexValue value, boolean replace) {
        if (replace || !this.values.containsKey(schemaUrn)) {
            this.values.put(schemaUrn, value);
        }
    }

    /**
     * Returns the values of a schema.
     *
     * @param schemaUrn The schema URN.
     * @return The values, or null when the resource has none for the schema.
     */
    public ComplexValue get(String schemaUrn) {
        return this.values.get(schemaUrn);
    }

    /**
     * Returns the live map of schema URN to values.
     */
    public Map<String, ComplexValue> getValues() {
        return this.values;
    }

    /**
     * Returns the value of a simple attribute of a schema as a String.
     *
     * @param schemaUrn The schema URN.
     * @param attrName The attribute name.
     * @return The value, or null when absent.
     */
    public String getStringValue(String schemaUrn, String attrName) {
        ComplexValue complex = get(schemaUrn);
        return (complex == null) ? null : complex.getStringValue(attrName);
    }

    /**
     * Returns the value of a complex attribute of a schema.
     *
     * @param schemaUrn The schema URN.
     * @param attrName The attribute name.
     * @return The value, or null when absent or not complex.
     */
    public ComplexValue getComplexValue(String schemaUrn, String attrName) {
        ComplexValue complex = get(schemaUrn);
        SCIMValue value = (complex == null) ? null : complex.get(attrName);
        return (value instanceof ComplexValue) ? (ComplexValue)value : null;
    }

    /**
     * Returns the elements of a multi-valued attribute of a schema.
     *
     * @param schemaUrn The schema URN.
     * @param attrName The attribute name.
     * @return The live list of SCIMValue elements, or null when absent or not multi-valued.
     */
    @SuppressWarnings("unchecked")
    public List<Object> getList(String schemaUrn, String attrName) {
        ComplexValue complex = get(schemaUrn);
        SCIMValue value = (complex == null) ? null : complex.get(attrName);
        if (value instanceof MultiValue) {
            return (List<Object>)(List<?>)((MultiValue)value).getValues();
        }
        return null;
    }

    /**
     * Returns the "meta" value of the core schema.
     *
     * @return The meta data, or null when there is none.
     */
    @Override
    public Metadata getMeta() {
        String core = getCoreSchema();
        ComplexValue complex = (core == null) ? null : get(core);
        SCIMValue meta = (complex == null) ? null : complex.get("meta");
        return (meta instanceof Metadata) ? (Metadata)meta : null;
    }
}
