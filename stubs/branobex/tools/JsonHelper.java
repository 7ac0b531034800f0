// Stand-in of the BranoBex platform: JSON parsing.
package branobex.tools;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Parses JSON with Jackson.
 */
public class JsonHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses the JSON text into the given class, for example a Map.
     */
    public static <T> T fromJson(Class<T> cls, String json) throws GeneralException {
        try {
            return MAPPER.readValue(json, cls);
        } catch (Exception e) {
            throw new GeneralException("Invalid JSON: " + e.getMessage(), e);
        }
    }
}
