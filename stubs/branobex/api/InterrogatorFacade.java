// Stand-in of the BranoBex platform: checks an identity against policies.
package branobex.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.PolicyViolation;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Policy checks. The stand-in runs no policy rules: the violations of an identity are the
 * PolicyViolations stored for it.
 */
public class InterrogatorFacade {

    public InterrogatorFacade() {
    }

    /**
     * Returns the stored violations of an identity under the given policies.
     *
     * @param context The BranoBexContext
     * @param args "identityName" (required), "policies" (a List of policy names or a CSV string;
     *             none means every policy) and "plan" (required, a ProvisioningPlan; the stand-in
     *             does not evaluate its changes)
     * @return One map per violation with the keys id, name, description, identity (the identity
     *         name), policyName, constraintName and status
     * @throws GeneralException The identity is missing or unknown, or the plan is not a
     *         ProvisioningPlan
     */
    public List<Map<String, Object>> checkPolicyViolations(BranoBexContext context, Map<String, Object> args)
            throws GeneralException {
        Object identityName = (args == null) ? null : args.get("identityName");
        if (identityName == null) {
            throw new GeneralException("identityName is required.");
        }
        Identity identity = context.getObjectByName(Identity.class, identityName.toString());
        if (identity == null) {
            throw new GeneralException("Identity " + identityName + " not found.");
        }

        if (!(args.get("plan") instanceof ProvisioningPlan)) {
            throw new GeneralException("plan must be a ProvisioningPlan.");
        }

        List<String> policies = toList(args.get("policies"));
        QueryOptions qo = new QueryOptions(Filter.eq("identity.id", identity.getId()));

        List<Map<String, Object>> result = new ArrayList<>();
        for (PolicyViolation pv : context.getObjects(PolicyViolation.class, qo)) {
            if (policies.isEmpty() || policies.contains(pv.getPolicyName())) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", pv.getId());
                row.put("name", pv.getName());
                row.put("description", pv.getDescription());
                row.put("identity", identity.getName());
                row.put("policyName", pv.getPolicyName());
                row.put("constraintName", pv.getConstraintName());
                row.put("status", pv.getStatus());
                result.add(row);
            }
        }
        return result;
    }

    private List<String> toList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                if (o != null) {
                    list.add(o.toString().trim());
                }
            }
        } else if (value != null) {
            for (String s : value.toString().split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
