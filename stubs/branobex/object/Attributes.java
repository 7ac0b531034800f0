// Stand-in of the BranoBex platform: a map of named values.
package branobex.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of named values that keeps the insertion order.
 */
public class Attributes<K, V> extends LinkedHashMap<K, V> {

    public Attributes() {
        super();
    }

    public Attributes(Map<? extends K, ? extends V> map) {
        super(map);
    }

    /**
     * Returns the string form of a value, null when there is none.
     */
    public String getString(String key) {
        Object value = get(key);
        return (value == null) ? null : value.toString();
    }
}
