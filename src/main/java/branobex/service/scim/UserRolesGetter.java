/*
 * Returns an identity's role entitlements as the SCIM attribute value. It queries
 * IdentityEntitlementRoleService with options built for that identity and a column selector keyed
 * by "identityEntitlementRoleGridColumns". Non-Identity objects give null.
 */
package branobex.service.scim;

import branobex.integration.ListResult;
import branobex.object.Identity;
import branobex.object.QueryOptions;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.service.BaseListResourceColumnSelector;
import branobex.service.IdentityEntitlementRoleService;
import branobex.service.ListServiceColumnSelector;
import branobex.tools.GeneralException;

public class UserRolesGetter implements AttributePropertyGetter<ServerContext> {

	private static final String IDENTITY_ENTS_ROLE_COLUMNS_KEY = "identityEntitlementRoleGridColumns";

	@Override
	public Object getAttributeValue(Object object, AttributeMapping mapping,
			ServerContext context) {
		if(object instanceof Identity) {
			Identity identity = (Identity)object;
			ListServiceColumnSelector selector = new BaseListResourceColumnSelector(IDENTITY_ENTS_ROLE_COLUMNS_KEY);
			// The service gets the SCIM context's store and user context, and its third argument
			// is passed as null.
			IdentityEntitlementRoleService service = new IdentityEntitlementRoleService(context.getContext(),
					context.getUserContext(), null, selector);
			try {

				// Option building and the query share one try, so a GeneralException from either
				// is wrapped alike as IllegalStateException.
				QueryOptions qo = service.createOptionsForRoles(identity);
				ListResult serviceResults = service.getRoleEntitlements(identity, qo);

				return serviceResults.getObjects();
			} catch (GeneralException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
