// Stand-in of the BranoBex platform: helpers for stored objects and property paths.
package branobex.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.object.BaseAttributeDefinition;
import branobex.object.BranoBexObject;
import branobex.object.Identity;
import branobex.object.ObjectAttribute;
import branobex.object.ObjectConfig;
import branobex.tools.GeneralException;

/**
 * Helpers for stored objects and for reading dotted property paths.
 */
public class ObjectUtil {

    /**
     * Reads a dotted property path, for example "manager.name". Each step reads a map entry, else
     * a bean property, else an extended attribute of a BranoBexObject. Null when a step gives null
     * or names nothing.
     */
    public static Object objectToPropertyValue(Object object, String propertyPath) throws GeneralException {
        if (propertyPath == null) {
            return null;
        }
        Object value = object;
        for (String step : propertyPath.split("\\.")) {
            value = getStep(value, step);
        }
        return value;
    }

    /**
     * Reads a dotted property path, going into every element of a collection on the way. Returns
     * the values reached, nulls left out; a collection at the end gives its elements. A name kept in
     * an identity-typed extended attribute leads on to the Identity of that name.
     */
    static List<Object> getValues(Object object, String propertyPath) throws GeneralException {
        List<Object> values = new ArrayList<Object>();
        addValues(object, (propertyPath == null) ? new String[0] : propertyPath.split("\\."), 0, values);
        return values;
    }

    private static void addValues(Object value, String[] steps, int index, List<Object> values)
            throws GeneralException {
        if (value == null) {
            return;
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>)value) {
                addValues(element, steps, index, values);
            }
            return;
        }
        if (index == steps.length) {
            values.add(value);
            return;
        }
        Object next = getStep(value, steps[index]);
        if (next instanceof String && index + 1 < steps.length && isIdentityAttribute(value, steps[index])) {
            next = BranoBexFactory.getCurrentContext().getObjectByName(Identity.class, (String)next);
        }
        addValues(next, steps, index + 1, values);
    }

    /**
     * True when the step names an extended attribute of the object that its ObjectConfig types
     * as an identity: the platform keeps it as a reference, so a path goes on through it.
     */
    private static boolean isIdentityAttribute(Object value, String step) {
        ObjectConfig config = (value instanceof BranoBexObject) ? ObjectConfig.getObjectConfig(value.getClass()) : null;
        ObjectAttribute attr = (config == null) ? null : config.getObjectAttributeMap().get(step);
        return attr != null && BaseAttributeDefinition.TYPE_IDENTITY.equals(attr.getType());
    }

    private static Object getStep(Object value, String step) throws GeneralException {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>)value).get(step);
        }
        try {
            if (PropertyUtils.isReadable(value, step)) {
                return PropertyUtils.getSimpleProperty(value, step);
            }
        } catch (Exception e) {
            throw new GeneralException("Unable to read " + step + " of " + value.getClass().getSimpleName(), e);
        }
        if (value instanceof BranoBexObject) {
            return ((BranoBexObject)value).getAttribute(step);
        }
        return null;
    }

    /**
     * Returns the name of the object with that id, null when there is none.
     */
    public static String getName(BranoBexContext context, Class<? extends BranoBexObject> cls, String id)
            throws GeneralException {
        if (id == null) {
            return null;
        }
        BranoBexObject obj = context.getObjectById(cls, id);
        return (obj == null) ? null : obj.getName();
    }

    /**
     * Returns the BranoBexObject class of a simple name in branobex.object or of a qualified
     * name, null when there is none.
     */
    public static Class<? extends BranoBexObject> getBranoBexClass(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(name.indexOf('.') < 0 ? "branobex.object." + name : name);
            return BranoBexObject.class.isAssignableFrom(cls) ? cls.asSubclass(BranoBexObject.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the stored object with the object's id, or the object itself when none is stored.
     */
    public static BranoBexObject reattach(BranoBexContext context, BranoBexObject obj) throws GeneralException {
        if (obj == null || obj.getId() == null) {
            return obj;
        }
        BranoBexObject stored = context.getObjectById(obj.getClass(), obj.getId());
        return (stored == null) ? obj : stored;
    }
}
