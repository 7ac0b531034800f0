package branobex.scim.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value of a complex attribute, or of all the attributes of one schema in a resource: a map
 * of attribute name to SCIMValue that keeps the order in which the values were set.
 */
public class ComplexValue extends SCIMValue {

    private Map<String, SCIMValue> values = new LinkedHashMap<String, SCIMValue>();

    public ComplexValue() {
    }

    /**
     * Sets the value of a sub-attribute, replacing any value it had.
     *
     * @param name The name of the sub-attribute.
     * @param value The value, may be null.
     */
    public void setValue(String name, SCIMValue value) {
        this.values.put(name, value);
    }

    /**
     * Returns the value of a sub-attribute.
     *
     * @param name The name of the sub-attribute, matched exactly.
     * @return The value, or null when there is none.
     */
    public SCIMValue get(String name) {
        return this.values.get(name);
    }

    /**
     * Returns the value of a simple sub-attribute as a String.
     *
     * @param name The name of the sub-attribute.
     * @return The String, the string form of any other non-null object, or null when the value
     *         is absent, null or not a SimpleValue.
     */
    public String getStringValue(String name) {
        SCIMValue value = this.values.get(name);
        if (value instanceof SimpleValue && value.getValue() != null) {
            Object obj = value.getValue();
            return (obj instanceof String) ? (String)obj : obj.toString();
        }
        return null;
    }

    /**
     * Returns the live map of sub-attribute name to value.
     */
    @Override
    public Map<String, SCIMValue> getValue() {
        return this.values;
    }

    /**
     * A ComplexValue is empty when none of its sub-attributes has a non-empty value.
     */
    @Override
    public boolean isEmpty() {
        for (SCIMValue value : this.values.values()) {
            if (value != null && !value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
