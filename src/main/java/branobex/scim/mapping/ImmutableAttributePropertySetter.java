package branobex.scim.mapping;

import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
 * An interface extending AttributePropertySetter intended to implemented by any class that is registered
 * using {@link AttributeMapping#getSetter()},  to support immutable attributes.
 * In addition to the setter, the implementor must also implement getCurrentValue which will be used to compare
 * against the value being patched.
 */
public interface ImmutableAttributePropertySetter<C> extends AttributePropertySetter<C> {

    /**
     * Get the current value of the immutable attribute
     * @param object     BranoBexObject to search for current value
     * @param attrMapping   Attribute Property Mapping with values used to find the current vlaue
     * @param scimContext   The SCIM Context relating to the API call
     * @return  Object containing the current attribute value
     * @throws GeneralException
     */
    public Object getCurrentValue(Object object, AttributeMapping attrMapping, C scimContext)
            throws GeneralException, SCIMException;

}
