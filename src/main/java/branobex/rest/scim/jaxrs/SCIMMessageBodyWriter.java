/*
 * Turns any SCIMObject response into JSON bytes with a JSONWriter built on a new ServerContext,
 * which wraps the BranoBex context bound to the current thread. writeTo first copies the object's
 * metadata location and version into the Location and ETag headers, then writes the body. getSize
 * and writeTo each serialize the object separately, so a response whose length is asked for is
 * serialized twice. Serialization failures are raised as WebApplicationException with the original
 * exception as the cause.
 */
package branobex.rest.scim.jaxrs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.scim.common.JSONWriter;
import branobex.scim.common.Metadata;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SCIMObject;
import branobex.service.scim.ServerContext;
import branobex.tools.GeneralException;

/**
 * SCIM-specific JSON message body writer to write out any SCIM response.
 */
@Provider
@Produces({"application/scim+json", "application/json"})
public class SCIMMessageBodyWriter implements MessageBodyWriter<SCIMObject> {
    
    /**
     * Log object.
     */
    private static final Log log = LogFactory.getLog(SCIMMessageBodyWriter.class);
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Matches when either test passes, so a SCIMObject is written even for plain
        // application/json, and the SCIM media type is accepted for any class.
        return branobex.rest.scim.MediaType.SCIM_TYPE.equals(mediaType) || SCIMObject.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(SCIMObject object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Reports the exact byte length, so a 42-byte JSON body gives 42; the bytes are then
        // thrown away and rebuilt in writeTo.
        return toJSON(object).length;
    }

    @Override
    public void writeTo(SCIMObject object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // Headers are set before the first body byte is written, because the response headers
        // cannot change once the body has started.
        addHeaders(httpHeaders, object);
        entityStream.write(toJSON(object));
    }
    
    protected byte[] toJSON(SCIMObject o) {
        byte[] bytes = null;
        try {
            // A fresh ServerContext and JSONWriter are built for each call, so nothing is shared
            // between responses.
            JSONWriter writer = new JSONWriter(getServerContext());
            bytes = writer.toBytes(o);
        }
        catch (GeneralException e) {
            // Each checked failure is wrapped with its cause kept, so a SCIMException cause can
            // still supply its own SCIM error response.
            throw new WebApplicationException(e);
        }
        catch (UnsupportedEncodingException e) {
            throw new WebApplicationException(e);
        }
        catch (SCIMException e) {
            throw new WebApplicationException(e);
        }
        return bytes;
    }
    
    protected void addHeaders(MultivaluedMap<String, Object> httpHeaders, SCIMObject object) {
        if (httpHeaders == null) {
            // A missing header map skips only the headers; the body is still written.
            log.warn("httpHeader was null. Not attempting to write header information for SCIMObject");
        } else {
            Metadata meta = object.getMeta();
            if (meta != null) {
                String loc = meta.getLocation();
                // Blank values such as "  " are skipped so that no empty Location header is sent.
                if (loc != null && !"".equals(loc.trim())) {
                    httpHeaders.add(HttpHeaders.LOCATION, loc);
                }
                String version = meta.getVersion();
                // The metadata version becomes the ETag that later If-Match and If-None-Match
                // checks compare against.
                if (version != null && !"".equals(version.trim())) {
                    httpHeaders.add(HttpHeaders.ETAG, version);
                }
            }
        }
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
        // Reuses the BranoBex context bound to the current thread. The other two arguments are
        // null.
        return new ServerContext(context, null, null);
    }

    /**
     * Returns the base UriBuilder. Implementors should override this to return
     * the base UriBuilder the implementation is using.
     *
     * @return  A base UriBuilder instance.
     */
    protected UriBuilder getUriBuilder() {
        // Returns a builder rooted at an empty path, for subclasses to replace with their real
        // base URI.
        return UriBuilder.fromPath("");
    }

}
