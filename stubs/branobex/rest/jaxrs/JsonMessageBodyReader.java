// Stand-in of the BranoBex platform: reads JSON request bodies.
package branobex.rest.jaxrs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a JSON body into the requested type with Jackson.
 */
public class JsonMessageBodyReader implements MessageBodyReader<Object> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonMessageBodyReader() {
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return mediaType != null && mediaType.getSubtype() != null
                && (mediaType.getSubtype().equals("json") || mediaType.getSubtype().endsWith("+json"));
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        return MAPPER.readValue(entityStream, MAPPER.constructType(genericType != null ? genericType : type));
    }
}
