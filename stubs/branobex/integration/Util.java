// Stand-in of the BranoBex platform: helpers of the integration layer.
package branobex.integration;

import java.util.Map;

/**
 * Static helpers.
 */
public class Util {

    /**
     * True when the map holds Boolean.TRUE or the string "true" (any case) under the key.
     */
    public static boolean getBoolean(Map<?, ?> map, String key) {
        Object value = (map == null) ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
