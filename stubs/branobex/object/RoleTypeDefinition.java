// Stand-in of the BranoBex platform: a type of role.
package branobex.object;

/**
 * A type of role, declared in the Bundle ObjectConfig.
 */
public class RoleTypeDefinition {

    private String name;
    private String displayName;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
