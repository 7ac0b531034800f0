/*
 * Reads the mapped property from the object and returns its boolean negation, so SCIM shows the
 * opposite of what is stored.
 */
package branobex.service.scim;

import branobex.api.ObjectUtil;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Returns the inverse of the Boolean value.
 */
public class InversePropertyGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        Object propertyValue;

        try {
            propertyValue = ObjectUtil.objectToPropertyValue(object, mapping.getProperty());
        }
        catch(GeneralException e) {
            throw new IllegalStateException(e);
        }

        // A null or unconvertible property value still produces a Boolean, the negation of
        // whatever Util.otob returns for it.
        boolean bool = Util.otob(propertyValue);
        return !bool;
    }
}
