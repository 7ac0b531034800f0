package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.PolicyViolation;
import branobex.object.BranoBexObject;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
 * SCIM service for the PolicyViolation objects
 */
public class PolicyViolationService extends BaseSCIMService<PolicyViolation, Resource>{

    /**
     * Creates a PolicyViolationService
     *
     * @param context the ServerContext that contains the configuration and
     *                BranoBex context
     */
    public PolicyViolationService(ServerContext context) {
        // This service is read-only. The create and update hooks below always throw
        // UnsupportedOperationException, so only read and query paths can succeed.
        super(context);
    }

    /**
     * Creates a new PolicyViolation object
     *
     * @param newUser the Resource containing the information about the newly created object
     *
     */
    @Override
    protected PolicyViolation createObject(Resource newUser) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the type of resource
     *
     * @return Returns the type of the resource
     */
    @Override
    protected String getResourceType() {
        // This name is also handed to ServerMapper.apply by ProvisioningBridge.applyResource, so
        // changing it changes which mapping is applied.
        return "PolicyViolation";
    }

    /**
     * Returns the type of resource to use in the audit events
     *
     * @return Returns the type of the resource
     */
    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        // This is the audit category recorded for events on this resource, separate from the
        // resource type string above.
        return AuditEvent.SCIMResource.PolicyViolation;
    }

    /**
     * Function not defined for this class
     *
     * @param responseResource an SCIM Resource object
     * @param user a PolicyViolation object
     * @param attrs The list of attributes to retrieve
     * @param excludedAttrs The list of attributes to exclude from result
     * @return Returns the PolicyViolation resource
     */
    @Override
    protected Resource create(Resource responseResource, PolicyViolation user,
                              String attrs, String excludedAttrs) throws GeneralException, SCIMException {
        throw new  UnsupportedOperationException();
    }

    /**
     * Function not defined for this class
     *
     * @param responseResource
     * @param policyViolation
     * @param nameOrId
     * @param attrs The list of attributes to retrieve
     * @param excludedAttrs The list of attributes to exclude from result
     * @return Returns the PolicyViolation resource
     */
    @Override
    protected Resource update(Resource responseResource, PolicyViolation policyViolation,
                              String nameOrId, String attrs, String excludedAttrs)
            throws GeneralException, SCIMException {

        throw new UnsupportedOperationException();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        // Queries run against PolicyViolation objects.
        return PolicyViolation.class;
    }
}
