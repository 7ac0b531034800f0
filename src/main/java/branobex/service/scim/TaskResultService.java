/*
 * Exposes TaskResult objects through BaseSCIMService by supplying the resource type name, the
 * audit resource and the query class the base needs. createObject, create and update each throw
 * UnsupportedOperationException, so any write request that reaches these hooks fails.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.BranoBexObject;
import branobex.object.TaskResult;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
 * A read-only SCIMService for TaskResults.
 */
public class TaskResultService extends BaseSCIMService<TaskResult,Resource> {

    public TaskResultService(ServerContext context) {
        super(context);
    }

    @Override
    protected TaskResult createObject(Resource resource) {
        // Not used.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() {
        // Resource type name used for this service's SCIM resources.
        return "TaskResult";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.TaskResult;
    }

    @Override
    protected Resource create(Resource resource, TaskResult obj, String attributes, String excludedAttributes)
        throws GeneralException, SCIMException {
        // Creating task results is refused with an unchecked exception.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Resource update(Resource resource, TaskResult obj, String nameOrId, String attributes, String excludedAttributes)
        throws GeneralException, SCIMException {
        // Updates are refused the same way as creates.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        // Queries run against the TaskResult class.
        return TaskResult.class;
    }
}
