package branobex.service.scim;

import branobex.tools.GeneralException;

/**
 * An interface extending AttributePropertySetter intended to implemented by any class that is registered
 * using {@link AttributePropertyMapping#getSetter()},  to support immutable attributes.
 * In addition to the setter, the implementor must also implement getCurrentValue which will be used to compare
 * against the value being patched.
 */
public interface ImmutableAttributePropertySetter extends AttributePropertySetter {

    /**
     * Get the current value of the immutable attribute
     * @param object     BranoBexObject to search for current value
     * @param attrMapping   Attribute Property Mapping with values used to find the current vlaue
     * @param scimContext   The SCIM Context relating to the API call
     * @return  Object containing the current attribute value
     * @throws GeneralException
     */
    public Object getCurrentValue(Object object, AttributePropertyMapping attrMapping, ServerContext scimContext)
            throws GeneralException;

}
