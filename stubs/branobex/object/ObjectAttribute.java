// Stand-in of the BranoBex platform: an attribute of an object class.
package branobex.object;

/**
 * An attribute declared in an ObjectConfig. Standard and system attributes are bean
 * properties; the others are extended attributes kept in the attributes map.
 */
public class ObjectAttribute extends BaseAttributeDefinition {

    /** The type of an attribute that names a rule. */
    public static final String TYPE_RULE = "rule";

    /** The type of an attribute that names a scope. */
    public static final String TYPE_SCOPE = "scope";

    private boolean standard;
    private boolean system;
    private boolean searchable;

    public boolean isStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
}
