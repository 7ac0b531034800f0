/*
 * Maps a Bundle to its role type definition, looked up through the Bundle ObjectConfig, for a SCIM
 * attribute mapping. Any other object gives null.
 */
package branobex.service.scim;

import branobex.object.Bundle;
import branobex.object.ObjectConfig;
import branobex.object.RoleTypeDefinition;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;

public class RoleTypeGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(final Object object, AttributeMapping mapping, final ServerContext context) {
        RoleTypeDefinition roleType = null;

        if (object instanceof Bundle) {
            Bundle bundle = (Bundle)object;
            // The role type comes from the Bundle class's ObjectConfig rather than from the bundle
            // itself.
            ObjectConfig objConfig = ObjectConfig.getObjectConfig(Bundle.class);
            roleType = objConfig.getRoleType(bundle);
        }

        return roleType;
    }
}
