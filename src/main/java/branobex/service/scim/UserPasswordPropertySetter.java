/*
 * Adds a "password" Set request to the plan's IIQ account request. The request carries the raw
 * value plus arguments asking for a policy check and marking the requester as both system and
 * password administrator. The mapping and context are unused, and non-plan targets are ignored.
 */
package branobex.service.scim;

import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;

/**
 * Adds a password set request, with policy check and admin requester
 * arguments, to the IIQ account request.
 */
public class UserPasswordPropertySetter implements AttributePropertySetter<ServerContext> {
    public UserPasswordPropertySetter() {
    }

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value) {
        if(object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan)object;
            ProvisioningPlan.AttributeRequest request = new ProvisioningPlan.AttributeRequest();
            Attributes<String,Object> atts = new Attributes<>();
            // The request name is fixed to "password" and does not come from the mapping's
            // property.
            request.setName("password");
            request.setValue(value);
            request.setOperation(ProvisioningPlan.Operation.Set);
            // These flags go into the request's own argument map as Boolean true, not onto the
            // plan.
            atts.put("checkPolicy", true);
            atts.put("requesterIsSystemAdmin", true);
            atts.put("requesterIsPasswordAdmin", true);
            request.setArguments(atts);

            plan.getIIQAccountRequest().add(request);
        }
    }
}
