// Stand-in of the BranoBex platform: the configuration of an object class.
package branobex.object;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.tools.GeneralException;

/**
 * The attributes, identity types and role types of one class. Its name is the simple name of
 * the class it configures, for example "Identity".
 */
public class ObjectConfig extends BranoBexObject {

    private List<ObjectAttribute> objectAttributes;
    private List<IdentityTypeDefinition> identityTypes;
    private List<RoleTypeDefinition> roleTypes;

    /**
     * Returns the ObjectConfig of the given class from the current context, null when there is
     * none or the lookup fails.
     */
    public static ObjectConfig getObjectConfig(Class<?> clazz) {
        BranoBexContext context = BranoBexFactory.getCurrentContext();
        if (context == null || clazz == null) {
            return null;
        }
        try {
            return context.getObjectByName(ObjectConfig.class, clazz.getSimpleName());
        } catch (GeneralException e) {
            return null;
        }
    }

    public List<ObjectAttribute> getObjectAttributes() {
        return objectAttributes;
    }

    public void setObjectAttributes(List<ObjectAttribute> objectAttributes) {
        this.objectAttributes = objectAttributes;
    }

    /**
     * Returns the object attributes by name, in their order.
     */
    public Map<String, ObjectAttribute> getObjectAttributeMap() {
        Map<String, ObjectAttribute> map = new LinkedHashMap<>();
        if (objectAttributes != null) {
            for (ObjectAttribute attr : objectAttributes) {
                if (attr != null) {
                    map.put(attr.getName(), attr);
                }
            }
        }
        return map;
    }

    public List<IdentityTypeDefinition> getIdentityTypes() {
        return identityTypes;
    }

    public void setIdentityTypes(List<IdentityTypeDefinition> identityTypes) {
        this.identityTypes = identityTypes;
    }

    /**
     * Returns the identity types, as getIdentityTypes.
     */
    public List<IdentityTypeDefinition> getIdentityTypesList() {
        return identityTypes;
    }

    /**
     * Returns the identity type of the given name, null when there is none.
     */
    public IdentityTypeDefinition getIdentityType(String name) {
        if (identityTypes != null && name != null) {
            for (IdentityTypeDefinition def : identityTypes) {
                if (def != null && name.equals(def.getName())) {
                    return def;
                }
            }
        }
        return null;
    }

    public List<RoleTypeDefinition> getRoleTypes() {
        return roleTypes;
    }

    public void setRoleTypes(List<RoleTypeDefinition> roleTypes) {
        this.roleTypes = roleTypes;
    }

    /**
     * Returns the role type named by the bundle's type, null when there is none.
     */
    public RoleTypeDefinition getRoleType(Bundle bundle) {
        if (roleTypes != null && bundle != null && bundle.getType() != null) {
            for (RoleTypeDefinition def : roleTypes) {
                if (def != null && bundle.getType().equals(def.getName())) {
                    return def;
                }
            }
        }
        return null;
    }
}
