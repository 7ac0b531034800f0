package branobex.scim.common;

/**
 * Base of the values held in a SCIM resource: a SimpleValue, a MultiValue or a ComplexValue.
 */
public abstract class SCIMValue {

    /**
     * Returns the value held: a plain Java object for a SimpleValue, a List of SCIMValue for a
     * MultiValue and a Map of name to SCIMValue for a ComplexValue.
     *
     * @return The value held.
     */
    public abstract Object getValue();

    /**
     * Returns true if the value holds nothing worth returning.
     *
     * @return true if the value is empty.
     */
    public abstract boolean isEmpty();
}
