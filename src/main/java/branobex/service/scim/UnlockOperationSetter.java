package branobex.service.scim;

import branobex.api.BranoBexContext;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Use this to set link unlock operations.  We don't want an unlock
 * operation unless there is a locked link and value = false.
 */
public class UnlockOperationSetter extends AccountRequestOperationSetter {
    @Override
    protected ProvisioningPlan.AccountRequest.Operation getOperation(Object value) {
        return ProvisioningPlan.AccountRequest.Operation.Unlock;
    }

    /**
     * An unlock is requested only for an existing, locked link when the value reads as false; a
     * missing link id or a missing link gives no change.
     */
    @Override
    protected boolean isChanged(ServerContext context, Object object, Object value)
            throws GeneralException {
        boolean result = false;

        String linkId = getLinkId(object);
        if ( Util.isNullOrEmpty(linkId) ) {
            return false;
        }

        BranoBexContext spContext = context.getContext();
        Link link = spContext.getObjectById(Link.class, linkId);

        if (link != null) {
            result = link.isLocked() && !Util.otob(value);
        }

        return result;
    }
}
