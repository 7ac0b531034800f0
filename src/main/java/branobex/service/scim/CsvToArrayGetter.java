/*
 * Reads the mapped property from the object and returns it split by Util.csvToArray; a value that
 * is not a String, including null, yields null.
 */
package branobex.service.scim;

import branobex.api.ObjectUtil;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class CsvToArrayGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        Object value = null;
        try {
            Object propertyValue = ObjectUtil.objectToPropertyValue(object, mapping.getProperty());
            if(!(propertyValue instanceof String)) {
                return null;
            }
            value = Util.csvToArray((String)propertyValue);
        } catch (GeneralException e) {
            // This method declares no checked exceptions, so a GeneralException from the lookup is
            // wrapped unchecked.
            throw new IllegalStateException(e);
        }
        return value;
    }

}
