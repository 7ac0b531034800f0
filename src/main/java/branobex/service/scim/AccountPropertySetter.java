package branobex.service.scim;

import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.Util;

/**
 * A generic account attribute setter.
 */
public class AccountPropertySetter
        extends AccountPropertySetterBase
        implements AttributePropertySetter<ServerContext> {

    /**
     * Plans without a Create or Modify request are ignored. Validation runs before the request is
     * added, so the duplicate check sees only earlier requests for the property.
     */
    @Override
    public void setPropertyValue(Object object,
                                 AttributeMapping mapping,
                                 ServerContext context,
                                 Object value)
            throws SCIMException {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        if (ar == null) {
            return;
        }
        validate(object, mapping, context, value);
        addAttributeRequest(mapping, value, ar);
    }

    /**
     * Adds the attribute request to the account
     *
     * @param mapping - The AttributeMapping object
     * @param value   - The value that will be set to the property attribute
     * @param ar      -The AccountRequest object
     */
    protected void addAttributeRequest(AttributeMapping mapping, Object value, ProvisioningPlan.AccountRequest ar) {
        // A new request is added on every call, so repeated values for one property become
        // separate requests unless "errorOnMultipleValues" rejects them.
        ProvisioningPlan.AttributeRequest att = new ProvisioningPlan.AttributeRequest();
        att.setName(mapping.getProperty());
        att.setValue(value);
        ProvisioningPlan.Operation op = getOperation(mapping);
        att.setOperation(op);
        addArguments(mapping, att);
        ar.add(att);
    }

    /**
     * The default validation only checks to be sure that an attribute request doesn't already
     * exist if the errorOnMultipleValues attribute is set to true in the mapping.
     *
     * @param object  - the ProvisioningPlan object
     * @param mapping - The AttributeMapping object
     * @param context - The ServerContext object
     * @param value   - The value to be set to the property attribute
     * @throws SCIMException
     */
    protected void validate(Object object,
                            AttributeMapping mapping,
                            ServerContext context,
                            Object value)
            throws SCIMException {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        if (ar == null) {
            return;
        }
        // A missing flag counts as false, allowing any number of requests for the property.
        if (Util.getBoolean(mapping.getAttributes(), "errorOnMultipleValues")) {
            if (ar.getAttributeRequest(mapping.getProperty()) != null) {
                String msg = "Attribute request exists for name: " + mapping.getProperty() + ". Only one value is allowed for this field.";
                throw new IllegalArgumentException(msg);
            }
        }
    }

    /**
     * Retrieve or calculate the operation for the attribute
     *
     * @param mapping - The mapping for the attribute
     * @return The operation
     */
    protected ProvisioningPlan.Operation getOperation(AttributeMapping mapping) {
        ProvisioningPlan.Operation result = ProvisioningPlan.Operation.Set;
        String opString = Util.getString(mapping.getAttributes(), "operation");
        if (opString != null) {
            // valueOf is case-sensitive and throws IllegalArgumentException for names that are not
            // Operation constants. For example, "Set" works but "set" fails.
            result = ProvisioningPlan.Operation.valueOf(opString);
        }
        return result;
    }

    /**
     * Take the mapping attributes and put them into the AttributeRequest.  The operation arg will
     * not be added.
     *
     * @param mapping The AttributeMapping object that might have arguments
     * @param attReq  The AttributeRequest object
     */
    protected void addArguments(AttributeMapping mapping, ProvisioningPlan.AttributeRequest attReq) {
        if (mapping == null || Util.isEmpty(mapping.getAttributes()) || attReq == null) {
            return;
        }
        // Works on a copy so removing "operation" does not alter the mapping. Every other mapping
        // attribute, "errorOnMultipleValues" included, becomes an argument and overwrites any
        // existing argument of the same name.
        Attributes<String, Object> newAttrs = new Attributes<>(mapping.getAttributes());
        newAttrs.remove("operation");
        Attributes<String, Object> oldAttrs = attReq.getArguments();
        if (oldAttrs == null) {
            oldAttrs = new Attributes<>();
            attReq.setArguments(oldAttrs);
        }
        oldAttrs.putAll(newAttrs);
    }
}
