package branobex.rest.scim.jaxrs;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.authorization.UnauthorizedAccessException;
import branobex.rest.scim.MediaType;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;

/**
 * Exception mapper that returns SCIM error responses for request exceptions. 
 */
@Provider
public class SCIMExceptionMapper implements ExceptionMapper<Exception> {

    /**
     * Log object.
     */
    private static final Log log = LogFactory.getLog(SCIMExceptionMapper.class);
    
    /**
     * Maps the given exception to a SCIM error response. If one is not known
     * or able to be determined from the exception type, a generic one is returned
     * with a 500 http response code.
     * 
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(Exception exception) {
        // Starts empty and is replaced or filled in by each branch. Its final status sets the HTTP
        // status unless the builder was copied from an existing response.
        ErrorResponse errorResponse = new ErrorResponse();
        Response.ResponseBuilder respBuilder = null;
        // Branch order matters. A SCIMException already carries a complete error response, so that
        // response is used as is.
        if (exception instanceof SCIMException) {
            errorResponse = ((SCIMException)exception).getErrorResponse();
        } else if (exception instanceof UnauthorizedAccessException) {
            errorResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            errorResponse.setDetail("User does not have access.");
        } else if (exception instanceof WebApplicationException) {
            WebApplicationException wae = (WebApplicationException)exception;
            // The SCIM readers and writers wrap their failures in WebApplicationException.
            // Unwrapping here lets the client still receive the SCIM status and detail.
            if (wae.getCause() instanceof SCIMException) {
                errorResponse = ((SCIMException)wae.getCause()).getErrorResponse();
            } else {
                // Copying the original response keeps its status and headers. Only a SCIM error
                // body carrying the same status is attached.
                Response response = wae.getResponse();
                int status = response.getStatus();
                errorResponse.setStatus(status);
                // just pass along the message from the wrapped exception
                respBuilder = Response.fromResponse(response);
            }

        } else {  // we have an "unexpected" error, log and then return a 500
            // Only this branch logs. The cases above are mapped outcomes, and this one also
            // exposes the exception message as the detail.
            log.error("Unexpected exception:", exception);
            errorResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            errorResponse.setDetail(exception.getMessage());
        }

        if (respBuilder == null) {
            respBuilder = Response.status(errorResponse.getStatus());
        }

        // Every error response gets the SCIM content type, whatever media type the request asked
        // for.
        return respBuilder.header("Content-Type", MediaType.SCIM_TYPE)
                .entity(errorResponse)
                .build();
    }

}
