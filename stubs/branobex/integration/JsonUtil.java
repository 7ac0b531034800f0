// Stand-in of the BranoBex platform: renders objects as JSON.
package branobex.integration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.tools.GeneralException;

/**
 * JSON rendering with Jackson.
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String render(Object o) throws GeneralException {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new GeneralException(e);
        }
    }
}
