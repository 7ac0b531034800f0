/*
 * Writes a value into a map-valued property, reversing the getter: the mapping's property path
 * picks the map and the mapping's name is the key.
 */
package branobex.service.scim;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;

public class SimpleMapSetter implements AttributePropertySetter<ServerContext> {

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext scimContext, Object value) throws SCIMException {
        // A null object, or a property that is not a Map, means nothing is written and no error is
        // raised.
        if (object == null)
            return;

        Object o = null;
        try {
            o = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (Exception e) {
            // Property lookup failures are rethrown as SCIMException with only the message.
            throw new SCIMException(e.getMessage());
        }

        if(o instanceof Map) {
            Map map = (Map) o;
            map.put(mapping.getName(), value);
        }
    }
}
