package branobex.rest.scim.jaxrs;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMObject;
import branobex.service.scim.ServerContext;
import branobex.tools.Util;

/**
 * SCIM-specific message body reader that deserializes the request stream to
 * a SCIMObject.
 */
public class SCIMMessageBodyReader extends BaseSCIMMessageBodyReader {

    /**
     * Log object.
     */
    private static final Log log = LogFactory.getLog(SCIMMessageBodyReader.class);

    /**
     * JAXRS based URI info.
     */
    @Context
    protected UriInfo uriInfo;

    /**
     * Reads a SCIM request object from the input stream. Returns the request as a SCIMObject.
     * This implementation calls getJSONReader() in order to create the JSONReader that will be
     * used to read the stream and create the SCIMObject.
     *
     * @param entityStream  The input stream
     * @param genericType   The generic type
     * @return SCIMObject   The scim object represented by the request.
     * @throws Exception
     */
    @Override
    protected SCIMObject readFrom(InputStream entityStream, Type genericType) throws Exception {
        // Unlike the base reader, this passes the resource type name found in the request path.
        // The name is null when no segment matches.
        String resourceTypeName = getResourceTypeName(uriInfo);
        return getJSONReader().fromInputStream(entityStream, genericType, resourceTypeName);
    }

    /**
     * Returns the base UriBuilder taken from the request URI info.
     *
     * @return  A base UriBuilder instance.
     */
    protected UriBuilder getUriBuilder() {
        // Links come from the request's own base URI. The inherited getServerContext calls this
        // method, so the JSON reader sees where the request arrived.
        return uriInfo.getBaseUriBuilder();
    }

    /**
     * Extract the resourceTypeName from the uri.  This implementation looks at each segment of
     * the URI and determines if the segment matches an endpoint for a registered ResourceType.
     * If so, the corresponding ResourceType name (read: schemaId) is returned. This implementation
     * will return null if no ResourceType is found.
     *
     * @param uri  The request URI
     *
     * @return String extracted from the URI
     */
    protected String getResourceTypeName(UriInfo uri) {
        // Stays null unless some path segment equals a registered endpoint.
        String result = null;
        // Any failure while reading segments or resource types is logged at debug level and leaves
        // the result null, as if nothing matched.
        try {
            List<PathSegment> pathSegs = uri.getPathSegments();
            ServerContext svrContext = getServerContext();
            // Segments are scanned from the left, and the first match ends both loops. For
            // Users/abc the type comes from Users, even if another type's endpoint were abc.
            SEGMENTS: for (PathSegment seg : Util.safeIterable(pathSegs)) {
                String path = seg.getPath();
                if (null != path) {
                    List<ResourceType> resTypes = svrContext.getResourceTypes();
                    for (ResourceType resType : Util.safeIterable(resTypes)) {
                        String endpoint = resType.getEndpoint();
                        // Slashes are stripped before comparing, so an endpoint of /Users matches
                        // the segment Users. A null endpoint becomes empty and can match only an
                        // empty segment.
                        endpoint = (null != endpoint) ? endpoint.replaceAll("/", "") : "";
                        if (path.equals(endpoint)) {
                            result = resType.getName();
                            break SEGMENTS;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // for now catch/log and continue to return null.
            log.debug("unable to determine resourceTypeName for uri: " + uri.toString(), e);
        }

        return result;
    }
}
