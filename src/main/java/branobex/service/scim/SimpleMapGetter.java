/*
 * Reads one entry from a map-valued property: the mapping's property path picks the map on the
 * object through bean introspection, and the mapping's name is the key.
 */
package branobex.service.scim;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;

public class SimpleMapGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) throws SCIMException {
        // A null object yields null, and so does a property that is not a Map.
        if (object == null)
            return null;

        Object o = null;
        Object result = null;
        try {
            o = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (Exception e) {
            // Lookup failures are rethrown as SCIMException carrying only the message.
            throw new SCIMException(e.getMessage());
        }

        if(o instanceof Map) {
            Map map = (Map) o;
            result = map.get(mapping.getName());
        }

        return result;
    }

}
