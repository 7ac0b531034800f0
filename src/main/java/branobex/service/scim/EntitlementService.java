/*
 * Exposes ManagedAttribute objects as the SCIM resource type "Entitlement" on top of
 * BaseSCIMService, which supplies get, list and delete, while create and update calls end in
 * UnsupportedOperationException.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.ManagedAttribute;
import branobex.object.BranoBexObject;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

public class EntitlementService extends BaseSCIMService<ManagedAttribute, Resource> {

    public EntitlementService(ServerContext context) {
        super(context);
    }

    @Override
    protected ManagedAttribute createObject(Resource resource) {
        // createResource calls this first, so a POST fails before create and before any audit is
        // written.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() {
        return "Entitlement";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Entitlement;
    }

    @Override
    protected String getAuditEventName(ManagedAttribute obj) {
        // Audit events name the entitlement by its displayable name instead of getName, which the
        // base class uses.
        return obj.getDisplayableName();
    }

    @Override
    protected Resource create(Resource resource, ManagedAttribute obj, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Resource update(Resource resource, ManagedAttribute obj, String nameOrId, String attributes,
            String excludedAttributes) throws GeneralException, SCIMException {
        // updateResource reaches this only after fetching the object and checking its version, so
        // a version mismatch surfaces as a conflict before this point.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return ManagedAttribute.class;
    }
}
