package branobex.scim.mapping;

import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
 * An interface intended to be implemented by any class that is registered
 * using {@link AttributeMapping#getGetter()}.
 * Will be provided the current context and the attribute mapping so that it can
 * look up extra data or otherwise process flexibly.
 * For example, a getter class might process multiple attributes or use the context
 * to read data from another object.
 */
public interface AttributePropertyGetter<C> {
    /**
     * Implementations are created reflectively for every value built, so they need a public
     * no-argument constructor. Any exception thrown here is reported as a 500 SCIMException.
     */
    public Object getAttributeValue(Object object, AttributeMapping attrMapping, C scimContext) throws GeneralException, SCIMException;
}
