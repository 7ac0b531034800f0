package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.WorkflowService;

/**
 * JAX-RS Resource implementation for handling a Workflow request.
 */
@Produces({"application/scim+json", "application/json"})
@Consumes({"application/scim+json", "*/*"})
public class WorkflowResource extends BaseSCIMResource {

    /**
     * String that represents the Workflow name or id being requested.
     */
    private String workflowNameOrId;

    /**
     * Constructor
     *
     * @param workflowNameOrId String that represents the Workflow name or id being requested.
     * @param parent SCIMResource parent resource.
     */
    public WorkflowResource(String workflowNameOrId, WorkflowListResource parent) {
            super(parent);
            // Only the raw name or id from the path is kept. The service resolves which one it is.
            this.workflowNameOrId = workflowNameOrId;
        }

        /**
         * Retrieve the Workflow from the SCIM service for the specified name or ID.
         *
         * @param attributes String representing comma seperated list of desired attributes in response
         * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
         *
         * @return Resource representing the found Workflow or null if not found.
         *
         * @throws Exception
         */
        @GET
        public Resource getWorkflow(@QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes)
        throws Exception {
            // ReadSCIMWorkflow is checked before the service is built, so an unauthorized caller
            // never triggers a lookup.
            authorize(new OAuthRightAuthorizer("ReadSCIMWorkflow"));
            // The client's If-None-Match tag is forwarded. It is the meta version the writer sent
            // back as ETag.
            return getService().getResource(workflowNameOrId, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
        }

        /**
         * Get a WorkflowService instance.
         *
         * @return A WorkflowService instance.
         */
        private WorkflowService getService() {
            // Builds a new service per call, bound to this request's SCIM server context.
            return new WorkflowService(getSCIMServerContext());
        }

}
