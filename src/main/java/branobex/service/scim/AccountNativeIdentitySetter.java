/*
 * Carries the account's native identity between SCIM and the plan. setPropertyValue copies the
 * value's string form onto the Create or Modify account request found by the base class and
 * ignores a null value. getCurrentValue looks up the Link whose id equals the plan's
 * "scimAccountId" attribute. It returns the column named by the mapping's property from the first
 * row, or null when anything along the way is absent.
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

public class AccountNativeIdentitySetter
                                        extends AccountPropertySetterBase
                                        implements ImmutableAttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value) {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        // Without a Create or Modify request, the value is dropped and no error is raised.
        if (ar == null) {
            return;
        }

        if (value != null) {
            // Non-string values are stored in their toString form.
            ar.setNativeIdentity(value.toString());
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
                    // One column is projected per row, and the entry is read only when the first
                    // row has exactly one element.
                    Iterator<Object[]> it = context.getContext().search(Link.class, qo, mapping.getProperty());
                    if (it != null && it.hasNext()) {
                        Object[] data = it.next();
                        if (data != null && data.length == 1) {
                            instance = (String) data[0];
                        }
                    }
                } catch (GeneralException e) {
                    // Query failures become a SCIMException.
                    throw new SCIMException(e);
                }
            }
        }
        return instance;
    }
}
