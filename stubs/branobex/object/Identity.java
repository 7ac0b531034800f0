// Stand-in of the BranoBex platform: a person or workgroup.
package branobex.object;

import java.util.List;

/**
 * An identity. Extended attributes live in the attributes map.
 */
public class Identity extends BranoBexObject {

    private String firstname;
    private String lastname;
    private String displayName;
    private String email;
    private String password;
    private boolean inactive;
    private Identity manager;
    private String type;
    private boolean workgroup;
    private List<Capability> capabilities;
    private List<Bundle> bundles;

    /**
     * Returns the ObjectConfig of Identity, null when there is none.
     */
    public static ObjectConfig getObjectConfig() {
        return ObjectConfig.getObjectConfig(Identity.class);
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public Identity getManager() {
        return manager;
    }

    public void setManager(Identity manager) {
        this.manager = manager;
    }

    /**
     * The name of the identity type, see ObjectConfig.getIdentityType.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isWorkgroup() {
        return workgroup;
    }

    public void setWorkgroup(boolean workgroup) {
        this.workgroup = workgroup;
    }

    public List<Capability> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<Capability> capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * The assigned roles.
     */
    public List<Bundle> getBundles() {
        return bundles;
    }

    public void setBundles(List<Bundle> bundles) {
        this.bundles = bundles;
    }
}
