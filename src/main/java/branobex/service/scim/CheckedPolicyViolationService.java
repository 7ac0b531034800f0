/*
 * Runs a policy check for a SCIM POST. createObject gives a blank PolicyViolation, and create maps
 * the request onto it. It then converts the "plan" argument from its typed string form and passes
 * identity, plan and policies to InterrogatorFacade.checkPolicyViolations. The result is returned
 * as the mapped resource. The PolicyViolation is not saved here, and updates end in
 * UnsupportedOperationException.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.api.InterrogatorFacade;
import branobex.object.Attributes;
import branobex.object.AuditEvent;
import branobex.object.PolicyViolation;
import branobex.object.BranoBexObject;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class CheckedPolicyViolationService extends BaseSCIMService<PolicyViolation, Resource> {

    public CheckedPolicyViolationService(ServerContext context) {
        super(context);
    }

    @Override
    protected PolicyViolation createObject(Resource resource) {
        PolicyViolation pv = new PolicyViolation();
        // Starts with an empty argument map, which create reads identity, plan and policies from
        // after mapping, and writes the violations into.
        pv.setArguments(new Attributes());
        return pv;
    }


    @Override
    protected String getResourceType() {

        return "CheckedPolicyViolation";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.CheckedPolicyViolation;
    }

    @Override
    protected Resource create(Resource resource, PolicyViolation obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        ServerMapper mapper = new ServerMapper(_context);
        // Mapping would set the input args onto the PolicyViolation object
        mapper.apply(getResourceType(), resource, obj);
        List<Map<String, Object>> result = new ArrayList<>();

        // Any exception in this block, whether from plan conversion or the policy check, is
        // rethrown as a SCIM bad request with scimType invalidValue.
        try {
            Attributes<String, Object> inputs = new Attributes();
            // Convert the plan from its typed string form
            TypedAttributeUtil typeUtil = new TypedAttributeUtil(_context);
            // The plan argument is read as a map whose "value" entry holds the plan text and whose
            // "type" entry names its type.
            Map map = (Map) obj.getArgument("plan");
            Object plan = typeUtil.fromString(map, "value", Util.getString(map, "type"));
            inputs.put("identityName", obj.getArgument("identity"));
            inputs.put("plan", plan);
            inputs.put("policies", obj.getArgument("policies"));
            InterrogatorFacade facade = new InterrogatorFacade();
            result = facade.checkPolicyViolations(_context.getContext(), inputs);
        } catch (Exception e) {
            throw new SCIMBadRequestException(e, ErrorResponse.ScimType.INVALID_VALUE);
        }
        // The check result is stored as the "violations" argument before mapping back, so the
        // response is built from the mapped inputs plus the result, limited by attributes and
        // excludedAttributes.
        obj.setArgument("violations", result);
        return mapper.build(obj, getResourceType(), attributes, excludedAttributes);
    }

    @Override
    protected Resource update(Resource resource, PolicyViolation obj, String nameOrId, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return PolicyViolation.class;
    }
}
