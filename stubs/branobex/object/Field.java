// Stand-in of the BranoBex platform: a field of a provisioning form.
package branobex.object;

import java.util.TimeZone;

/**
 * A field asked for while provisioning: its name, whether it is required, and its value.
 */
public class Field {

    private String name;
    private boolean required;
    private Object value;

    /**
     * Converts a string to the given simple type: "int", "long" or "boolean". Other types, and
     * values that are not strings, are returned unchanged. The time zone is not needed by these
     * types.
     *
     * @throws NumberFormatException if an int or long does not parse
     */
    public static Object convertSimpleTypeValue(String subType, Object value, TimeZone tz) {
        if (!(value instanceof String)) {
            return value;
        }
        String s = ((String)value).trim();
        if ("int".equals(subType)) {
            return Integer.valueOf(s);
        } else if ("long".equals(subType)) {
            return Long.valueOf(s);
        } else if ("boolean".equals(subType)) {
            return Boolean.valueOf(s);
        }
        return value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
