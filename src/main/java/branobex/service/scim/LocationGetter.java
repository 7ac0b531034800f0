/*
 * Builds the SCIM location URL for an object by appending its mapped property value to the path
 * segment kept in the mapping's static value.
 */
package branobex.service.scim;

import branobex.api.ObjectUtil;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;

public class LocationGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        Object propertyValue;

        try {
            propertyValue = ObjectUtil.objectToPropertyValue(object, mapping.getProperty());
        }
        catch(GeneralException e) {
            throw new IllegalStateException(e);
        }

        // A null property value causes a NullPointerException here; for example, a value of Users
        // and an id of 42 give the context's URL for Users/42.
        return context.getSubPathURL(mapping.getValue(), propertyValue.toString());
    }
}
