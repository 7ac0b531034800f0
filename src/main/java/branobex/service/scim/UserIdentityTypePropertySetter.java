/*
 * Converts a SCIM identity reference, a map whose "value" entry holds an identity id, into that
 * identity's name. The name is then added as a Set request under the mapping's property on the
 * plan's IIQ account request. Only ProvisioningPlan targets are handled.
 */
package branobex.service.scim;

import java.util.Iterator;
import java.util.Map;

import branobex.api.ObjectUtil;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Used to convert ID to Name.  We need to show the manager as
 * an object in SCIM, but we also need to pass through the name
 * to IIQ.
 */
public class UserIdentityTypePropertySetter implements AttributePropertySetter<ServerContext> {
    @Override
    @SuppressWarnings("unchecked")
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value)
            throws SCIMException {
        if(object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan)object;

            String id = null;
            if (value instanceof Map) {
                // A non-Map value, or a map without "value", leaves id null, and a "value" that is
                // not a String throws ClassCastException.
                id = (String)((Map) value).get("value");
            }

            Iterator<Object[]> idents = null;
            String name = null;
            // With no id the lookup is skipped and the request below is still added, with a null
            // name as its value.
            if ( Util.isNotNullOrEmpty(id) ) {
                try {
                    name = ObjectUtil.getName(context.getContext(), Identity.class, id);
                    // An id that resolves to a null or empty name is refused as an invalid value
                    // naming the mapping, while lookup failures become IllegalStateException.
                    if (Util.isNullOrEmpty(name)) {
                        throw new SCIMBadRequestException("Invalid attribute value for:" + mapping.getName(), ErrorResponse.ScimType.INVALID_VALUE);
                    }
                } catch (GeneralException e) {
                    throw new IllegalStateException("unknown error has occurred",e);
                } 
            }

            ProvisioningPlan.AttributeRequest att = new ProvisioningPlan.AttributeRequest();
            att.setName(mapping.getProperty());
            att.setValue(name);
            att.setOperation(ProvisioningPlan.Operation.Set);
            plan.getIIQAccountRequest().add(att);
        }
    }
}
