// Stand-in of the BranoBex platform: a stored pointer to an object.
package branobex.object;

import branobex.api.BranoBexContext;
import branobex.api.ObjectUtil;
import branobex.tools.GeneralException;

/**
 * A pointer to a stored object, by class name and id or name.
 */
public class Reference {

    private String className;
    private String id;
    private String name;

    /**
     * The simple or qualified name of a branobex.object class.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the object by id, else by name; null when the class is unknown or nothing matches.
     */
    public Object resolve(BranoBexContext context) throws GeneralException {
        Class<? extends BranoBexObject> cls = ObjectUtil.getBranoBexClass(className);
        if (cls == null) {
            return null;
        }
        BranoBexObject obj = null;
        if (id != null) {
            obj = context.getObjectById(cls, id);
        }
        if (obj == null && name != null) {
            obj = context.getObjectByName(cls, name);
        }
        return obj;
    }
}
