package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a multi-valued attribute: a list of SCIMValues.
 */
public class MultiValue extends SCIMValue {

    private List<SCIMValue> values = new ArrayList<SCIMValue>();

    public MultiValue() {
    }

    /**
     * Appends an element.
     *
     * @param value The element to add.
     */
    public void addValue(SCIMValue value) {
        this.values.add(value);
    }

    /**
     * Returns the elements; the list is live.
     *
     * @return The list of elements, never null.
     */
    public List<SCIMValue> getValues() {
        return this.values;
    }

    /**
     * Returns the list of elements, the same as getValues().
     */
    @Override
    public Object getValue() {
        return this.values;
    }

    /**
     * A MultiValue is empty when none of its elements is a non-empty value.
     */
    @Override
    public boolean isEmpty() {
        for (SCIMValue value : this.values) {
            if (value != null && !value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
