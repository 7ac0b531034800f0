/*
 * Default setter for user attributes: it adds a Set request with the raw value under the mapping's
 * property name to the plan's IIQ account request. When the mapping's attributes set
 * errorOnMultipleValues to true, a second request for the same property is refused with a SCIM
 * bad-request error. Non-plan targets are ignored.
 */
package branobex.service.scim;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.integration.Util;
import branobex.object.ProvisioningPlan;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;

/**
 * Basic property setter for users.   When patching, you may provide an attributeRequest to add multiple
 * values to one property.  If you don't need that, or can't support it, use an attribute in the Mapping:
 * errorOnMultipleValues=true.
 */
public class UserPropertySetter implements AttributePropertySetter<ServerContext> {
    private static final Log log = LogFactory.getLog(UserPropertySetter.class);

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value)
            throws SCIMException {
        if(object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan) object;

            // This Util is the branobex.integration one, and it reads the flag from the mapping's
            // own attribute map.
            if (Util.getBoolean(mapping.getAttributes(), "errorOnMultipleValues")) {
                ProvisioningPlan.AccountRequest ar = plan.getIIQAccountRequest();
                // The check only sees requests added by earlier calls on this plan, so order
                // decides the outcome: for values A then B on one property, A adds its request and
                // B finds it and throws.
                if ((ar != null) &&
                        (ar.getAttributeRequest(mapping.getProperty()) != null)) {
                    String msg = "Attribute request exists for name: " + mapping.getProperty() +
                            ". Only one value is allowed for this field.";
                    log.error(msg);
                    throw new SCIMBadRequestException(msg, ErrorResponse.ScimType.INVALID_VALUE);
                }
            }

            // Without the flag, repeated calls add one Set request per value, all under the same
            // name.
            ProvisioningPlan.AttributeRequest att = new ProvisioningPlan.AttributeRequest();
            att.setName(mapping.getProperty());
            att.setValue(value);
            att.setOperation(ProvisioningPlan.Operation.Set);
            plan.getIIQAccountRequest().add(att);
        }
    }
}
