// Stand-in of the BranoBex platform: a named set of settings.
package branobex.object;

import branobex.tools.Util;

/**
 * A named set of settings kept in the attributes map. "SystemConfiguration" is the system
 * configuration and "SCIMConfiguration" the SCIM mapping configuration.
 */
public class Configuration extends BranoBexObject {

    public Object get(String name) {
        return getAttribute(name);
    }

    public String getString(String name) {
        return Util.otos(get(name));
    }

    /**
     * Returns false when the setting is absent.
     */
    public boolean getBoolean(String name) {
        return Util.otob(get(name));
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        Object value = get(name);
        return (value == null) ? defaultValue : Util.otob(value);
    }

    /**
     * Returns 0 when the setting is absent or not a number.
     */
    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number)value).intValue();
        }
        return Util.atoi(Util.otos(value));
    }
}
