// Stand-in of the BranoBex platform: the common part of attribute definitions.
package branobex.object;

/**
 * Name, type and cardinality of an attribute.
 */
public abstract class BaseAttributeDefinition {

    /** The type of an attribute that references an Identity. */
    public static final String TYPE_IDENTITY = "identity";

    private String name;
    private String type;
    private String description;
    private boolean multiValued;
    private boolean required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
