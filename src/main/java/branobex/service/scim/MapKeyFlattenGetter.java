package branobex.service.scim;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.Util;

/**
 * Getter for Map objects that retrieves the single value of a map to a key defined in the mapping
 *
 */
public class MapKeyFlattenGetter implements AttributePropertyGetter<ServerContext> {

    private static final Log log = LogFactory.getLog(MapKeyFlattenGetter.class);

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) throws SCIMException {
        if (object == null) {
            return null;
        }
        // there must be a key defined on which to get a single value
        String expectedKey = Util.getString(mapping.getAttributes(), "key");
        // A "key" mapping attribute is required. Without one, every read of this attribute fails
        // instead of returning null.
        if (null == expectedKey) {
            String message = "\"key\" is not defined for mapping: " + mapping.getName();
            log.warn(message);
            throw new SCIMException(message);
        }
        // optional type used to convert the value
        String type = Util.getString(mapping.getAttributes(), "type");

        Object o = null;
        Object result = null;
        try {
            // Unlike MapGetter, a missing getter also becomes a SCIMException here.
            o = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (Exception e) {
            throw new SCIMException(e.getMessage());
        }
        // A property that is not a Map gives null. A key missing from the map passes null to
        // toType.
        if (o instanceof Map) {
            Map map = (Map) o;
            TypedAttributeUtil typed = new TypedAttributeUtil(context);
            Object value = map.get(expectedKey);
            result = typed.toType(expectedKey, type, value);
        }
        return result;
    }
}
