/*
 * Exposes Bundle objects as the read-only SCIM "Role" resource on top of BaseSCIMService. The
 * create and update hooks throw UnsupportedOperationException, so only read paths that use the
 * query class, type name and audit hooks can succeed.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.Bundle;
import branobex.object.BranoBexObject;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

public class RoleService extends BaseSCIMService<Bundle, Resource> {

    public RoleService(ServerContext context) {
        super(context);
    }

    @Override
    protected Bundle createObject(Resource resource) {
        // Writing roles through SCIM is rejected here, so no Bundle is ever built from a Resource.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() {
        return "Role";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Role;
    }

    @Override
    protected String getAuditEventName(Bundle obj) {
        // Audit events record the role by its displayable name.
        return obj.getDisplayableName();
    }

    @Override
    protected Resource create(Resource resource, Bundle obj, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Resource update(Resource resource, Bundle obj, String nameOrId, String attributes,
                              String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return Bundle.class;
    }

}
