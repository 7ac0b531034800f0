/*
 * Links a SCIM account to its owning identity. Unlike the sibling setters, it does not extend the
 * base class and works on the ProvisioningPlan itself rather than on one account request.
 * setPropertyValue loads the Identity whose id arrives in the complex value's "value" entry and
 * sets it as the plan's identity. getCurrentValue reads the plan's "scimAccountId" attribute,
 * finds the Link with that id, and returns the id of the identity it belongs to, or null when any
 * step finds nothing.
 */
package branobex.service.scim;

import java.util.Iterator;
import java.util.Map;

import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.ImmutableAttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class AccountIdentitySetter implements ImmutableAttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value)
                                 throws SCIMException {
        // Any object other than a plan is ignored, and the request operations in the plan are not
        // consulted.
        if (object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan) object;
            String id = null;
            if (value instanceof Map) {
                Map idMap = (Map) value;
                id = (String) idMap.get("value");
            }
            if (Util.isNotNullOrEmpty(id)) {
                Identity identity;
                try {
                    // The full Identity object is fetched because the plan is given the object,
                    // not only its id.
                    identity = context.getContext().getObjectById(Identity.class, id);
                    if (identity == null) {
                        // An unknown id is reported as an invalid value for the mapping's
                        // attribute.
                        throw new SCIMBadRequestException("Invalid attribute value for:" + mapping.getName(), ErrorResponse.ScimType.INVALID_VALUE);
                    }
                    plan.setIdentity(identity);
                } catch (GeneralException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public Object getCurrentValue(Object object,
                                  AttributeMapping mapping,
                                  ServerContext context) {
        String identityId = null;
        if (object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan) object;
            String accountId = plan.getString("scimAccountId");
            if (Util.isNotNullOrEmpty(accountId)) {
                QueryOptions qo = new QueryOptions(Filter.eq("id", accountId));
                try {
                    // The projection asks for one column, so a matching row is a one-element array
                    // holding the identity id.
                    Iterator<Object[]> it = context.getContext().search(Link.class, qo, "identity.id");
                    if (it != null && it.hasNext()) {
                        Object[] data = it.next();
                        if (data != null && data.length == 1) {
                            identityId = (String) data[0];
                        }
                    }
                } catch (GeneralException e) {
                    // Query failures are rethrown unchecked as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
        }
        return identityId;
    }
}
