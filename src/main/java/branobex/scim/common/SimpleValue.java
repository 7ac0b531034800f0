package branobex.scim.common;

/**
 * A single value wrapping any Java object (a String, Boolean, Number, Date, or a List, Map or
 * bean that is written as JSON as it is).
 */
public class SimpleValue extends SCIMValue {

    private Object value;

    /**
     * CTOR
     *
     * @param value The wrapped value, may be null.
     */
    public SimpleValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    /**
     * A null value and the empty string are empty.
     */
    @Override
    public boolean isEmpty() {
        return this.value == null || "".equals(this.value);
    }
}
