// Stand-in of the BranoBex platform: a role.
package branobex.object;

/**
 * A role. Its type names a RoleTypeDefinition of the Bundle ObjectConfig.
 */
public class Bundle extends BranoBexObject {

    private String displayName;
    private String type;
    private Identity owner;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the display name, else the name.
     */
    public String getDisplayableName() {
        return (displayName != null && displayName.length() > 0) ? displayName : getName();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Identity getOwner() {
        return owner;
    }

    public void setOwner(Identity owner) {
        this.owner = owner;
    }
}
