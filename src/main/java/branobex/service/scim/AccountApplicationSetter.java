/*
 * Resolves the application of a SCIM account in both directions. On write, setPropertyValue takes
 * the application id from a SCIM complex value, looks up that application's name, and records the
 * name on the Create or Modify account request that the base class finds. On read, getCurrentValue
 * uses the "scimAccountId" attribute stored on the plan to query the matching Link and return its
 * application id. Both paths depend on a ProvisioningPlan argument; any other object is ignored on
 * write and yields null on read.
 */
package branobex.service.scim;

import java.util.Iterator;
import java.util.Map;

import branobex.api.ObjectUtil;
import branobex.object.Application;
import branobex.object.Filter;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.ImmutableAttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class AccountApplicationSetter
                                extends AccountPropertySetterBase
                                implements ImmutableAttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value)
                                 throws SCIMException {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        // With no Create or Modify request there is nothing to update, so the value is dropped
        // without an error.
        if (ar == null) {
            return;
        }
        String id = null;
        // Only a Map shape is read, and its "value" entry must be a String or the cast fails. Any
        // other value leaves id null, so nothing changes.
        if (value instanceof Map) {
            Map idMap = (Map) value;
            id = (String) idMap.get("value");
        }
        if (Util.isNotNullOrEmpty(id)) {
            try {
                String name = ObjectUtil.getName(context.getContext(), Application.class, id);
                // An id that names no application gives an empty name, which becomes a bad request
                // error naming the mapping.
                if (Util.isNullOrEmpty(name)) {
                    throw new SCIMBadRequestException("Invalid attribute value for:" + mapping.getName(), ErrorResponse.ScimType.INVALID_VALUE);
                }
                ar.setApplication(name);
            } catch (GeneralException e) {
                // Lookup failures surface as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Object getCurrentValue(Object object,
                                  AttributeMapping mapping,
                                  ServerContext context) {
        String applicationId = null;
        if (object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan) object;
            String accountId = plan.getString("scimAccountId");
            Iterator<Object[]> it;
            if (Util.isNotNullOrEmpty(accountId)) {
                QueryOptions qo = new QueryOptions(Filter.eq("id", accountId));
                try {
                    it = context.getContext().search(Link.class, qo, "application.id");
                } catch (GeneralException e) {
                    throw new RuntimeException(e);
                }
                // Only the first row is read. With one projected column, each row holds a single
                // entry, the application id.
                if (it != null && it.hasNext()) {

                    Object[] data = it.next();
                    if (data != null && data.length == 1) {
                        applicationId = (String) data[0];
                    }
                }
            }
        }
        return applicationId;
    }
}
