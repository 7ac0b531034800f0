package branobex.service.scim;

import branobex.api.BranoBexContext;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Maps a boolean-like SCIM value to an Enable or Disable request for the account.
 */
public class AccountRequestOperationSetter
                                    extends AccountPropertySetterBase
                                    implements AttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value) throws SCIMException {
        boolean isChanged;
        try {
            // A lookup failure aborts the update before the plan is touched.
            isChanged = isChanged(context, object, value);
        } catch (GeneralException e) {
            throw new IllegalStateException(e);
        }
        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        if (ar != null) {
            if (value == null) {
                // A missing value counts as true, which means Enable.
                value = "true";
            }
            ProvisioningPlan.AccountRequest.Operation op = getOperation(value);
            if (isChanged) {
                // The state change goes in a separate request. It is copied from the found one so
                // it keeps the account target, and arguments and attribute requests are dropped so
                // it carries only the operation.
                ProvisioningPlan.AccountRequest cloned = ar.clone();
                cloned.setArguments(null);
                cloned.setAttributeRequests(null);
                if (op != null) {
                    cloned.setOperation(op);
                    ProvisioningPlan plan = getProvisioningPlan(object);
                    plan.add(cloned);
                }
            } else {
                // No change is needed, so nothing is added. A disable on a request to create a new
                // account is still rejected.
                if (ProvisioningPlan.AccountRequest.Operation.Disable.equals(op) && ProvisioningPlan.AccountRequest.Operation.Create.equals(ar.getOperation())) {
                    if (getLinkId(object) == null) {
                        throw new SCIMBadRequestException("Accounts may not be created in the disabled state.", ErrorResponse.ScimType.INVALID_VALUE);
                    }
                }
            }
        }
    }

    /**
     * Maps the attribute value to an operation. By default, if the value is false
     * then disable the account and if true then enable it.
     *
     * @param value attribute value
     * @return operation
     */
    protected ProvisioningPlan.AccountRequest.Operation getOperation(Object value) {
        // Any value that Util.otob does not read as true maps to Disable.
        return Util.otob(value) ? ProvisioningPlan.AccountRequest.Operation.Enable
                : ProvisioningPlan.AccountRequest.Operation.Disable;
    }

    /**
     * Prevent processing if the value is unchanged. Current value must be a boolean value.
     *
     * @param context Server context
     * @param object  The ProvisioningPlan object
     * @param value   The value being set to a boolean attribute
     * @return True if the new value differs from the current state of the account
     * @throws GeneralException
     */
    protected boolean isChanged(ServerContext context, Object object, Object value) throws GeneralException {
        boolean result = false;
        String linkId = getLinkId(object);
        // New accounts have no stored link, so they never count as changed.
        if (Util.isNullOrEmpty(linkId)) {
            return false;
        }
        BranoBexContext spContext = context.getContext();
        Link link = spContext.getObjectById(Link.class, linkId);

        if (link != null) {
            boolean isDisabled = link.isDisabled();
            // Changed means the requested state differs from the stored one. For example,
            // isDisabled false with value "false" gives true, and a Disable request is added. A
            // missing value reads as true, as in setPropertyValue.
            result = (isDisabled == (value == null || Util.otob(value)));
        }
        return result;
    }

    protected String getLinkId(Object object) {
        String linkId = null;
        ProvisioningPlan plan = getProvisioningPlan(object);
        if (plan != null) {
            linkId = plan.getString("scimAccountId");
        }
        return linkId;
    }


}
