package branobex.service.scim;

import branobex.tools.GeneralException;

/**
 * An interface intended to be implemented by any class that is registered
 * using {@link AttributePropertyMapping#getGetter()}.
 * Will be provided the current context and the attribute mapping so that it can
 * look up extra data or otherwise process flexibly.
 * For example, a getter class might process multiple attributes or use the context
 * to read data from another object.
 */
public interface AttributePropertyGetter {
    /**
     * Implementations are created reflectively for every value built, so they need a public
     * no-argument constructor. Any exception thrown here is reported as a 500 SCIMException.
     */
    public Object getAttributeValue(Object object, AttributePropertyMapping attrMapping, ServerContext scimContext) throws GeneralException;
}
