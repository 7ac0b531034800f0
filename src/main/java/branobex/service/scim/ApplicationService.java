/*
 * Exposes Application objects as the SCIM resource type "Application" on top of BaseSCIMService,
 * which supplies get, list and delete, while create and update calls end in
 * UnsupportedOperationException.
 */
package branobex.service.scim;

import branobex.object.Application;
import branobex.object.AuditEvent;
import branobex.object.BranoBexObject;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

public class ApplicationService extends BaseSCIMService<Application, Resource> {
    
    public ApplicationService(ServerContext context) {
        super(context);
    }

    @Override
    protected Application createObject(Resource resource) {
        // createResource calls this right after validateCreate, so a POST fails here and no audit
        // event is written.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() {
        return "Application";
    }
    
    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Application;
    }
    
    @Override
    protected Resource create(Resource resource, Application obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Resource update(Resource resource, Application obj, String nameOrId, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        // Lookups by name or id, list searches and counts all query this class.
        return Application.class;
    }

}
