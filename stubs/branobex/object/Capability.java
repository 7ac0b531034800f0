// Stand-in of the BranoBex platform: a named set of rights.
package branobex.object;

import java.util.List;

/**
 * A capability grants the rights it lists. "SystemAdministrator" is the capability that
 * grants every right.
 */
public class Capability extends BranoBexObject {

    private List<String> rights;

    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }
}
