/*
 * Read-only SCIM service for Workflow objects that names the resource type "Workflow" and sets the
 * Workflow audit resource and query class. Object creation, create and update all throw
 * UnsupportedOperationException. Lookup and listing use the base service's behaviour, since
 * getObject is not overridden here.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.BranoBexObject;
import branobex.object.Workflow;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
* Workflow service -- create and update are not supported.
*
*/
public class WorkflowService extends BaseSCIMService<Workflow, Resource> {

    public WorkflowService(ServerContext context) {
        super(context);
    }

    @Override
    protected Workflow createObject(Resource resource) {
        // Refusing here as well as in create() means a create request fails at whichever of the
        // two hooks is reached.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() {
        return "Workflow";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Workflow;
    }

    @Override
    protected Resource create(Resource resource, Workflow obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
	protected Resource update(Resource resource, Workflow obj, String nameOrId,
			String attributes, String excludedAttributes) throws GeneralException, SCIMException {
		// Update is refused the same way, and no validation hook is overridden to give a
		// SCIM-specific error.
		throw new UnsupportedOperationException();
	}

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return Workflow.class;
    }
}
