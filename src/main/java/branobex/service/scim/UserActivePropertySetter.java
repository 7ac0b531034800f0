/*
 * Turns a SCIM "active" flag into an inverted Set request on the plan's IIQ account request.
 * Active true stores false under the mapping's property name, and active false stores true.
 */
package branobex.service.scim;

import branobex.object.ProvisioningPlan;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.Util;

/**
 * Sets the inverted "active" value on the IIQ account request.
 */
public class UserActivePropertySetter implements AttributePropertySetter<ServerContext> {
    public UserActivePropertySetter() {

    }

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value) {
        // A null value adds no request, so the property is left out of the plan; non-plan targets
        // are likewise ignored.
        if(value == null) {
            return;
        }

        if(object instanceof ProvisioningPlan) {
            ProvisioningPlan plan = (ProvisioningPlan)object;
            boolean isActive = Util.otob(value);

            ProvisioningPlan.AttributeRequest att = new ProvisioningPlan.AttributeRequest();
            att.setName(mapping.getProperty());
            att.setValue(!isActive);
            att.setOperation(ProvisioningPlan.Operation.Set);
            plan.getIIQAccountRequest().add(att);
        }
    }
}
