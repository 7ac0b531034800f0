package branobex.service.scim;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;

/**
 *
 * This class provides a default service implementation for setting a mapped branobex object from a scim resource
 * attribute.
 *
 */
public class DefaultPropertySetter implements AttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value) {
        // Does nothing if the object, the mapping or its property is null. Write failures are
        // rethrown unchecked because the method declares no exceptions.
        if (object != null && mapping != null && mapping.getProperty() != null) {
            try {
                PropertyUtils.setNestedProperty(object, mapping.getProperty(), value);
            } catch(Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
