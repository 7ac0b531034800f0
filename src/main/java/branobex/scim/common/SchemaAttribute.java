package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of an attribute or sub-attribute of a SCIM schema (RFC 7643 section 7).
 */
public class SchemaAttribute {

    /**
     * The data type of an attribute, with its JSON name.
     */
    public enum Type {
        STRING("string"),
        BOOLEAN("boolean"),
        INTEGER("integer"),
        DATE_TIME("dateTime"),
        REFERENCE("reference"),
        COMPLEX("complex");

        private final String jsonName;

        Type(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Returns the name of the type in the SCIM JSON, e.g. "dateTime".
         */
        public String getJsonName() {
            return this.jsonName;
        }
    }

    /**
     * When an attribute may be changed. The constant names are the JSON names.
     */
    public enum Mutability {
        readOnly,
        readWrite,
        immutable,
        writeOnly
    }

    /**
     * When an attribute is returned in a response, with its JSON name.
     */
    public enum Returned {
        ALWAYS("always"),
        NEVER("never"),
        DEFAULT("default"),
        REQUEST("request");

        private final String jsonName;

        Returned(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Returns the name in the SCIM JSON, e.g. "default".
         */
        public String getJsonName() {
            return this.jsonName;
        }
    }

    /**
     * How unique a value must be. The constant names are the JSON names.
     */
    public enum Uniqueness {
        none,
        server
    }

    /**
     * A resource type (or "external" or "uri") a reference attribute may point to.
     */
    public static class ReferenceType {

        private String name;

        /**
         * CTOR
         *
         * @param name The referenced resource type name, e.g. "User".
         */
        public ReferenceType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    private String name;
    private Type type;
    private boolean multiValued;
    private String description;
    private boolean required;
    private boolean caseExact;
    private Mutability mutability;
    private Returned returned;
    private Uniqueness uniqueness;
    private List<ReferenceType> referenceTypes = new ArrayList<ReferenceType>();
    private List<SchemaAttribute> subAttributes = new ArrayList<SchemaAttribute>();

    public SchemaAttribute() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isMultiValued() {
        return this.multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isCaseExact() {
        return this.caseExact;
    }

    public void setCaseExact(boolean caseExact) {
        this.caseExact = caseExact;
    }

    public Mutability getMutability() {
        return this.mutability;
    }

    public void setMutability(Mutability mutability) {
        this.mutability = mutability;
    }

    public Returned getReturned() {
        return this.returned;
    }

    public void setReturned(Returned returned) {
        this.returned = returned;
    }

    public Uniqueness getUniqueness() {
        return this.uniqueness;
    }

    public void setUniqueness(Uniqueness uniqueness) {
        this.uniqueness = uniqueness;
    }

    /**
     * Returns the resource types a reference attribute may point to.
     *
     * @return The live list, never null.
     */
    public List<ReferenceType> getReferenceTypes() {
        return this.referenceTypes;
    }

    public void addReferenceType(ReferenceType referenceType) {
        this.referenceTypes.add(referenceType);
    }

    /**
     * Returns the sub-attributes of a complex attribute.
     *
     * @return The live list, never null.
     */
    public List<SchemaAttribute> getSubAttributes() {
        return this.subAttributes;
    }

    /**
     * Sets the sub-attributes; null sets an empty list.
     */
    public void setSubAttributes(List<SchemaAttribute> subAttributes) {
        this.subAttributes = (subAttributes == null) ? new ArrayList<SchemaAttribute>() : subAttributes;
    }

    public void addSubAttribute(SchemaAttribute subAttribute) {
        this.subAttributes.add(subAttribute);
    }
}
