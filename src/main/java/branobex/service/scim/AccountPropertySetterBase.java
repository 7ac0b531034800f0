/*
 * Finds the plan a setter works on and the account request within it to change. Both lookups
 * return null for anything that is not a ProvisioningPlan, and the setters treat that as nothing
 * to do.
 */
package branobex.service.scim;

import java.util.Arrays;
import java.util.List;

import branobex.object.ProvisioningPlan;
import branobex.tools.Util;

public class AccountPropertySetterBase  {

    public AccountPropertySetterBase(){
    }

    public ProvisioningPlan.AccountRequest getAccountRequest (Object object) {
        // The one-argument form, used by the setters here, matches only requests that create or
        // modify an account.
        return getAccountRequest(object, ProvisioningPlan.AccountRequest.Operation.Create, ProvisioningPlan.AccountRequest.Operation.Modify);

    }

    public ProvisioningPlan.AccountRequest getAccountRequest(Object object, ProvisioningPlan.AccountRequest.Operation... match) {
        ProvisioningPlan.AccountRequest result = null;
        ProvisioningPlan plan = getProvisioningPlan(object);
        if (plan != null) {
            List<ProvisioningPlan.AccountRequest> list = plan.getAccountRequests();
            for (ProvisioningPlan.AccountRequest ar : Util.safeIterable(list)) {
                if (ar == null) {
                    continue;
                }
                // The first non-null request in list order whose operation is in match wins. For
                // example, with requests Delete, Modify and Create, the Modify one is returned.
                // With no match, or an empty match list, the result is null.
                if (Arrays.asList(match).contains(ar.getOperation())) {
                    result = ar;
                    break;
                }
            }
        }
        return result;
    }

    public  ProvisioningPlan getProvisioningPlan(Object object) {
        ProvisioningPlan plan = null;
        if ( object instanceof ProvisioningPlan) {
            plan = (ProvisioningPlan) object;
        }
        return plan;
    }

}
