package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.LaunchedWorkflowService;

/**
 * Resource that provides a REST level representation of a LaunchedWorkflow.
 */
@Produces({MediaType.SCIM, javax.ws.rs.core.MediaType.APPLICATION_JSON})
@Consumes({MediaType.SCIM, "*/*"})
public class LaunchedWorkflowResource extends BaseSCIMResource {

    /* The name or Id for this resource. */
    private String nameOrId;

    /**
     * Constructor.
     * @param nameOrId the name or id for this workflow.
     * @param parent The LaunchedWorkflowListResource containing this resource.
     */
    public LaunchedWorkflowResource(String nameOrId, LaunchedWorkflowListResource parent) {
        // The base constructor reads lookupByName from the query before nameOrId is stored.
        super(parent);
        this.nameOrId = nameOrId;
    }

    /**
     * Obtain a Resource representation of a workflow.
     *
     * @param attributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be returned.
     * @param excludedAttributes A multi-valued list of SCIM attribute paths whose corresponding values MUST be omitted.
     *
     * @return The launched workflow resource.
     */
    @GET
    public Resource getResource(@QueryParam("attributes") final String attributes,
                                @QueryParam("excludedAttributes") final String excludedAttributes)
            throws Exception {
        // Workflows do not reject lookupByName. The flag reaches the service through the server
        // context.
        authorize(new OAuthRightAuthorizer("ReadSCIMLaunchedWorkflow"));
        // If-None-Match is forwarded for a conditional read and is null when absent.
        return getService().getResource(nameOrId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    private LaunchedWorkflowService getService() {
        return new LaunchedWorkflowService(getSCIMServerContext());
    }
}
