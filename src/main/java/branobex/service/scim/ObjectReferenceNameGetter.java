package branobex.service.scim;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.api.ObjectUtil;
import branobex.object.BranoBexObject;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;

/**
 * This class is used to get the name of an Object reference.
 */
public class ObjectReferenceNameGetter implements AttributePropertyGetter<ServerContext> {
    /**
     * Resolves a reference to an object name. A null object, a property that is neither a
     * BranoBexObject nor a String, or a name that cannot be resolved all yield null.
     */
    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) throws SCIMException {
        if (object == null) {
            return null;
        }

        Object value = null;
        BranoBexObject spObject = null;
        // First try to get the value using nested properties
        try {
            // The mapping property may be a dotted path such as "a.b". Any failure to read it is
            // rethrown as a SCIMException that keeps only the message.
            value = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (Exception e) {
            throw new SCIMException(e.getMessage());
        }

        // If the property returns the object, convert it to BranoBex object
        if (value instanceof BranoBexObject) {
            spObject = (BranoBexObject)value;
        }

        // If the value is string, try to get the object based on the 'value' in the
        // attribute mapping
        else if (value instanceof String) {
            // A String value is treated as the object name, and the class to look it up in comes
            // from the mapping's value. An unknown class leaves the result null.
            Class clazz = ObjectUtil.getBranoBexClass(mapping.getValue());
            if (clazz != null) {
                try {
                    // Lookup errors are swallowed, so a name that fails to load reads the same as
                    // one that does not exist: null.
                    spObject = context.getContext().getObjectByName(clazz, (String)value);
                } catch (GeneralException e) {
                    // Ignored
                }
            }
        }

        return spObject == null ? null : spObject.getName();
    }
}
