// Stand-in of the BranoBex platform: a workflow definition.
package branobex.object;

/**
 * A workflow that can be launched by name.
 */
public class Workflow extends BranoBexObject {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
