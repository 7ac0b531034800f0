/*
 * Carries the account instance between SCIM and the plan. setPropertyValue copies the value's
 * string form onto the Create or Modify account request and leaves the request untouched when the
 * value is null. getCurrentValue reads the stored instance back from the Link whose id equals the
 * plan's "scimAccountId" attribute, projecting the column named by the mapping's property.
 */
package branobex.service.scim;

import java.util.Iterator;

import branobex.object.Filter;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.ImmutableAttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class AccountInstanceSetter
                                  extends AccountPropertySetterBase
                                  implements ImmutableAttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value)
                                 throws SCIMException {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        if (ar == null) {
            // Without a Create or Modify request, the value is dropped and no error is raised.
            return;
        }

        if (value != null) {
            // Any non-null value is accepted in its toString form; for example, the number 2
            // becomes "2".
            ar.setInstance(value.toString());
        }

    }

    @Override
    public Object getCurrentValue(Object object,
                                  AttributeMapping mapping,
                                  ServerContext context)
                                  throws SCIMException {
        String instance = null;
        if (object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan) object;
            String accountId = plan.getString("scimAccountId");
            if (Util.isNotNullOrEmpty(accountId)) {
                try {
                    QueryOptions qo = new QueryOptions(Filter.eq("id", accountId));
                    // The mapping's property names the Link column to fetch, so it must point at a
                    // string column for the cast below.
                    Iterator<Object[]> it = context.getContext().search(Link.class, qo, mapping.getProperty());
                    if (it != null && it.hasNext()) {
                        Object[] data = it.next();
                        if (data != null && data.length == 1) {
                            // Only the first row is read, and only when it holds exactly one
                            // element.
                            instance = (String) data[0];
                        }
                    }
                } catch (GeneralException e) {
                    // Query failures surface as the SCIMException this method declares.
                    throw new SCIMException(e);
                }
            }
        }
        return instance;
    }
}
