/*
 * Fetches an identity's entitlements through IdentityEntitlementListService and returns the
 * result's object list as the SCIM attribute value. The service uses a column selector keyed by
 * "identityEntitlementGridColumns". Anything other than an Identity gives null. A GeneralException
 * from the query is rethrown unchecked as IllegalStateException.
 */
package branobex.service.scim;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.integration.ListResult;
import branobex.object.Identity;
import branobex.object.QueryOptions;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.service.BaseListResourceColumnSelector;
import branobex.service.IdentityEntitlementListService;
import branobex.service.ListServiceColumnSelector;
import branobex.tools.GeneralException;

public class UserEntitlementsGetter implements AttributePropertyGetter<ServerContext> {

    private static final Log log = LogFactory.getLog(UserEntitlementsGetter.class);
    /**
     * This is the configuration key handed to the column selector that the list service is built
     * with.
     */
    private static final String IDENTITY_ENTS_COLUMNS_KEY = "identityEntitlementGridColumns";

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        if(object instanceof Identity) {
            Identity identity = (Identity)object;
            ListServiceColumnSelector selector = new BaseListResourceColumnSelector(IDENTITY_ENTS_COLUMNS_KEY);
            // The service is built from the SCIM context's store and user context, and its third
            // argument is passed as null.
            IdentityEntitlementListService service = new IdentityEntitlementListService(context.getContext(), context.getUserContext(), null, selector);
            // The query options come from the service itself for this identity, so the query is
            // scoped to that identity's entitlements.
            QueryOptions qo = service.createOptionsForEntitlements(identity);
            ListResult serviceResults;
            try {
                serviceResults = service.getEntitlements(identity, qo);
            } catch (GeneralException e) {
                throw new IllegalStateException(e);
            }
            return serviceResults.getObjects();
        } else return null;
    }

}
