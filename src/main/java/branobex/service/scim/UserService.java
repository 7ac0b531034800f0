/*
 * SCIM User service over Identity objects, supplying the lookup, creation, validation, create,
 * update and query hooks that BaseSCIMService calls. Lookup rejects workgroups and listing filters
 * them out, so workgroups never surface as users. Create and update both run a provisioning plan
 * for "IIQ" and then decache the identity. The identity is then reloaded by name, so the returned
 * resource reflects the state after provisioning.
 */
package branobex.service.scim;

import branobex.object.AuditEvent;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.object.BranoBexObject;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.scim.common.UserResource;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class UserService extends BaseSCIMService<Identity, UserResource> {

    public UserService(ServerContext context) {
        super(context);
    }

    @Override
    protected Identity getObject(String usernameOrId) throws GeneralException, SCIMObjectNotFoundException {
        Identity identity = null;
       
        // The context decides whether the path segment is a name or an id, with no fallback to the
        // other form, so an id sent when names are expected is not found.
        if (_context.shouldLookupByName()) {
            identity = _context.getContext().getObjectByName(Identity.class, usernameOrId);
        }
        else {
            identity = _context.getContext().getObjectById(Identity.class, usernameOrId);
        }

        // A workgroup is treated like a missing identity, and both give
        // SCIMObjectNotFoundException.
        if(identity != null && !identity.isWorkgroup() ) {
        	return identity;
        }
        
        throw new SCIMObjectNotFoundException("Resource "+ usernameOrId + " not found.");
    }
    
    @Override
    protected Identity createObject(UserResource resource){
        // Only the name is set here, and other attributes reach the identity through the
        // provisioning plan in create().
        String name = resource.getUserName();
        Identity identity = new Identity();
        identity.setName(name);
        
        return identity;
    }

    @Override
    protected String getResourceType() {
        return "User";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.User;
    }
    
    @Override
    protected void validateCreate(UserResource resource) throws GeneralException, SCIMException {
        String username = resource.getUserName();

        QueryOptions options = new QueryOptions();
        // The username is matched against both name and id, and this count has no workgroup
        // filter. A new userName equal to any existing identity's id, or a workgroup's name, is
        // refused as a conflict.
        options.addFilter(Filter.or(Filter.eq("name", username), Filter.eq("id", username)));
        
        int count = _context.getContext().countObjects(Identity.class, options);
        if (count > 0) {
            throw new SCIMConflictException("Resource already exists:" + username, ErrorResponse.ScimType.UNIQUENESS);
        }
    }

	@Override
	protected void validateUpdate(Identity obj, UserResource resource) throws GeneralException, SCIMException {
		// An empty or missing userName on update means keep the name, and only a different
		// non-empty one is refused: stored "jdoe" with request "jdoe" passes, while "jsmith" fails
		// with a mutability error.
		if(Util.isNotNullOrEmpty(resource.getUserName()) && !Util.nullSafeEq(obj.getName(), resource.getUserName()))
			throw new SCIMBadRequestException("Attribute 'userName' can't be changed.",ErrorResponse.ScimType.MUTABILITY);
	}

	@Override
	protected Resource create(UserResource resource, Identity obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        // On create, the resource's userName is both the new identity's name and the key used to
        // reload it after provisioning.
        return setupAndExecutePlan(resource, obj, resource.getUserName(), ProvisioningPlan.AccountRequest.Operation.Create, attributes, excludedAttributes);
	}

	@Override
	protected Resource update(UserResource resource, Identity obj, String nameOrId, String attributes,
			String excludedAttributes) throws GeneralException, SCIMException {
		String name = obj.getName(); // update using the name, since the result is looked up by name
        return setupAndExecutePlan(resource, obj, name, ProvisioningPlan.AccountRequest.Operation.Modify, attributes, excludedAttributes);
	}

    @Override
    protected void customize(QueryOptions qo) {
        // exclude workgroups
        qo.addFilter(Filter.eq("workgroup", false));
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return Identity.class;
    }

    private Resource setupAndExecutePlan(UserResource resource, Identity user, String username, ProvisioningPlan.AccountRequest.Operation operation, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException {
        ProvisioningBridge bridge = ProvisioningBridge.create(_context, this);
        // The plan targets the "IIQ" application with the given operation, and the trailing true
        // is passed to the bridge as is.
        ProvisioningPlan plan = bridge.buildPlan(user, "IIQ", operation);
        bridge.setupAndExecutePlan(plan, resource, username, operation, true);

        // Decaching drops the cached copy so the reload reads what plan execution left behind; the
        // reload is by name, which is why update passes the stored name.
        _context.getContext().decache(user);
        user = _context.getContext().getObjectByName(Identity.class, username);
        ServerMapper mapper = new ServerMapper(_context);
        // The response is built from the reloaded identity and trimmed by the attributes and
        // excludedAttributes lists.
        return mapper.build(user, "User", attributes, excludedAttributes);
    }

}
