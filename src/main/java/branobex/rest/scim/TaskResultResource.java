package branobex.rest.scim;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import branobex.authorization.OAuthRightAuthorizer;
import branobex.scim.common.Resource;
import branobex.service.scim.TaskResultService;

/**
 * JAX-RS Resource implementation for handling a TaskResult request.
 */
@Produces({"application/scim+json", "application/json"})
@Consumes({"application/scim+json", "*/*"})
public class TaskResultResource extends BaseSCIMResource {

    /**
     * String that represents the Task Result id or name being requested.
     */
    private String taskResultIdOrName;

    /**
     * Constructor
     *
     * @param taskResultIdOrName String that represents the Task Result id or name being requested.
     * @param parent SCIMResource parent resource.
     */
    public TaskResultResource(String taskResultIdOrName, TaskResultListResource parent) {
        super(parent);
        // The parent list resource goes to the base class. Only the raw id or name from the path
        // is kept.
        this.taskResultIdOrName = taskResultIdOrName;
    }

    /**
     * Retrieve the TaskResult from the SCIM service for the specified ID.
     *
     * @param attributes String representing comma seperated list of desired attributes in response
     * @param excludedAttributes String representing comma seperated list of attributes to exclude from response
     *
     * @return Resource representing the found TaskResult or null if not found.
     *
     * @throws Exception
     */
    @GET
    public Resource getTaskResult(@QueryParam("attributes") String attributes, @QueryParam("excludedAttributes") String excludedAttributes)
        throws Exception {
        // Authorization comes before the service is created, so a caller without
        // ReadSCIMTaskResult never reaches the lookup.
        authorize(new OAuthRightAuthorizer("ReadSCIMTaskResult"));
        // The client's If-None-Match tag is forwarded with the lookup. That tag is the meta
        // version the writer sent as ETag.
        return getService().getResource(taskResultIdOrName, attributes, excludedAttributes, getIfNoneMatchHeaderValue());
    }

    /**
     * Get a TaskResultService instance.
     *
     * @return A TaskResultService instance.
     */
    private TaskResultService getService() {
        // Builds a new service per call, bound to this request's SCIM server context.
        return new TaskResultService(getSCIMServerContext());
    }

}
