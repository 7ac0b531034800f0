package branobex.rest.scim.jaxrs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.rest.jaxrs.JsonMessageBodyReader;
import branobex.scim.common.JSONReader;
import branobex.scim.common.SCIMObject;
import branobex.service.scim.ServerContext;
import branobex.tools.GeneralException;

/**
 * Base reader implementation for deserializing SCIM request objects.
 * This is intended to be extended by various modules that register their own message body readers
 * for SCIM request objects.
 */
@Provider
@Consumes({"application/scim+json", MediaType.WILDCARD})
public class BaseSCIMMessageBodyReader extends JsonMessageBodyReader {

    /**
     * Log object.
     */
    private static final Log log = LogFactory.getLog(BaseSCIMMessageBodyReader.class);

    /**
     * Returns true if the mediaType parameter is of type {@link branobex.rest.scim.MediaType#SCIM_TYPE}
     * or if the type parameter is of type {@link branobex.scim.common.SCIMObject}.
     *
     * @see javax.ws.rs.ext.MessageBodyReader#isReadable(Class, Type, Annotation[], MediaType)
     */
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Either condition is enough. Any target type is accepted under the SCIM media type, and
        // any SCIMObject subtype under any media type, including plain JSON.
        return branobex.rest.scim.MediaType.SCIM_TYPE.equals(mediaType) || SCIMObject.class.isAssignableFrom(type);
    }

    /**
     * @see javax.ws.rs.ext.MessageBodyReader#readFrom(Class, Type, Annotation[], MediaType, MultivaluedMap, InputStream)
     */
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        SCIMObject scimObj = null;
        try {
            // Delegates to the protected overload so subclasses can change how the stream is
            // parsed while keeping this error handling.
            scimObj = readFrom(entityStream, genericType);
        }
        catch (WebApplicationException e) {
            log.error("unable to read SCIM object", e);
            // Rethrown unchanged so the status it already carries reaches the client.
            throw e;
        }
        catch (Exception e) {
            log.error("unable to read SCIM object", e);
            // Other failures are wrapped, and a WebApplicationException built only from a cause
            // defaults to status 500. SCIMExceptionMapper still unwraps a SCIMException cause into
            // its own error response.
            throw new WebApplicationException(e);
        }
        return scimObj;
    }

    /**
     * Reads a SCIM request object from the input stream. Returns the request as a SCIMObject.
     *
     * @param entityStream  The input stream
     * @param genericType   The generic type
     * @return SCIMObject   The scim object represented by the request.
     * @throws Exception
     */
    protected SCIMObject readFrom(InputStream entityStream, Type genericType) throws Exception {
        // Passes no resource type name. SCIMMessageBodyReader overrides this method to derive one
        // from the request path.
        return getJSONReader().fromInputStream(entityStream, genericType, null);
    }

    /**
     * Returns the base UriBuilder. Implementors should override this to return
     * the base UriBuilder the implementation is using.
     *
     * @return  A base UriBuilder instance.
     */
    protected UriBuilder getUriBuilder() {
        // Returns an empty relative path because this base class has no request URI to build links
        // from.
        return UriBuilder.fromPath("");
    }

    /**
     * Creates and returns a new ServerContext.
     *
     * @return A new ServerContext.
     *
     * @throws GeneralException if creation of the SCIMServerContext fails
     */
    protected ServerContext getServerContext() throws GeneralException {

        //Retrieve context to bootstrap
        BranoBexContext context = BranoBexFactory.getCurrentContext();
        // Reuses the BranoBex context bound to the current thread instead of opening one. The
        // second argument is null.
        return new ServerContext(context, null, getUriBuilder());
    }

    /**
     * Creates and returns a new JSONReader.
     *
     * @return A new JSONReader.
     *
     * @throws GeneralException if creation of the ServerContext fails.
     */
    protected JSONReader getJSONReader() throws GeneralException {
        // A new reader and server context are created on every call, and nothing is cached between
        // requests.
        return new JSONReader(getServerContext());
    }
}
