/*
 * Adds to the default setter a read of the current value of a mapped property, found by its
 * possibly nested bean path with Commons BeanUtils.
 */
package branobex.service.scim;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.ImmutableAttributePropertySetter;

/**
 * Property setter that can also read the current value of an immutable attribute.
 */
public class DefaultImmutableAttributePropertySetter extends DefaultPropertySetter
        implements ImmutableAttributePropertySetter<ServerContext> {

    @Override
    public Object getCurrentValue(Object object, AttributeMapping mapping, ServerContext context) throws SCIMException {
        Object value = null;
        // With a null object, mapping or property path nothing is read and null is returned; any
        // failure in the bean lookup is wrapped in SCIMException.
        if (object != null && mapping != null && mapping.getProperty() != null) {
            try {
                value = PropertyUtils.getNestedProperty(object, mapping.getProperty());
            } catch(Exception e) {
                throw new SCIMException(e);
            }
        }
        return value;
    }
}
