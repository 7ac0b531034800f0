/*
 * Exposes ObjectConfig objects through the shared SCIM service base as the ObjectConfig resource
 * type, for reading and querying only. Creating and updating both throw
 * UnsupportedOperationException, and so does building a new object.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.ObjectConfig;
import branobex.object.BranoBexObject;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

public class ObjectConfigService extends BaseSCIMService<ObjectConfig, Resource> {

    public ObjectConfigService(ServerContext context) {
        super(context);
    }

    /**
     * Creation fails here before any mapping, so no ObjectConfig is ever built from a request.
     */
    @Override
    protected ObjectConfig createObject(Resource resource) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getResourceType() { return "ObjectConfig"; }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() { return AuditEvent.SCIMResource.ObjectConfig; }

    @Override
    protected Resource create(Resource resource,
                              ObjectConfig obj,
                              String attributes,
                              String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Resource update(Resource resource,
                              ObjectConfig obj,
                              String nameOrId,
                              String attributes,
                              String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    /**
     * The base class's list queries are run against ObjectConfig objects.
     */
    @Override
    protected Class<? extends BranoBexObject> getQueryClass() { return ObjectConfig.class; }

}
