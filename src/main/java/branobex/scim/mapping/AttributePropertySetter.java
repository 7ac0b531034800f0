package branobex.scim.mapping;

import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;

/**
 * An interface intended to be implemented by any class that is registered
 * using {@link AttributeMapping#getSetter()}.
 * Will be provided with the current context, the attribute mapping, and the new value to set.
 * For example, a setter class might process multiple attributes or use the context
 * to write data to another object, or apply extra validations, or apply additional changes like
 * other attributes that are not explicitly called out via SCIM.
 */
public interface AttributePropertySetter<C> {

    /**
     * Created reflectively on every call. newValue is null, a List, a Map keyed by sub-attribute
     * name, or a plain value. A GeneralException thrown here becomes a 400 invalid value error.
     */
    public void setPropertyValue(Object object, AttributeMapping attrMapping, C scimContext, Object newValue)
            throws GeneralException, SCIMException;
}
