/*
 * Writes an identity id from a SCIM complex value into the Create or Modify account request. It is
 * written as a plain attribute request, named after the mapping's property, with the Set
 * operation. Before writing, it checks that an identity with that id exists.
 */
package branobex.service.scim;

import java.util.Map;

import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.scim.common.ErrorResponse;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class AccountIdentityTypePropertySetter
                                                extends AccountPropertySetterBase
                                                implements AttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value) {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        if (ar == null) {
            return;
        }
        String id = null;
        if (value instanceof Map) {
            Map idMap = (Map) value;
            id = (String) idMap.get("value");
        }
        if (Util.isNotNullOrEmpty(id)) {
            int identId;
            try {
                // Counting matching identities is enough for the existence check, so the Identity
                // itself is not loaded.
                identId = context.getContext().countObjects(Identity.class, new QueryOptions(Filter.eq("id", id)));
                if (identId == 0) {
                    // The bad request error is thrown wrapped in an IllegalArgumentException; the
                    // method signature declares no SCIMException.
                    throw new IllegalArgumentException(new SCIMBadRequestException("Invalid attribute value for:" + mapping.getName(), ErrorResponse.ScimType.INVALID_VALUE));
                }
            } catch (GeneralException e) {
                throw new IllegalStateException("unknow error has occurred", e);
            }

        }
        // This step runs even when no id was read. A non-Map value or a missing entry still adds a
        // Set request whose value is null or empty.
        ProvisioningPlan.AttributeRequest att = new ProvisioningPlan.AttributeRequest();
        att.setName(mapping.getProperty());
        att.setValue(id);
        att.setOperation(ProvisioningPlan.Operation.Set);
        ar.add(att);
    }
}
