/*
 * Writes a list of typed key/value entries into a map held at the mapping's nested property path
 * on the target object. setPropertyValue first stores the context and mapping in fields. It then
 * treats the value as a list of maps. For each map, the "type" and "key" entries and the map
 * itself go to TypedAttributeUtil to produce a typed value, which is put under that key in the
 * target's map. The set() overloads read the stored fields, so they depend on setPropertyValue
 * having run first in the same call, and the fields keep the last call's values.
 */
package branobex.service.scim;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Attributes;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertySetter;
import branobex.tools.Reflection;
import branobex.tools.Util;

/**
 * This class is used to map to a map containing typed key value pairs.
 *
 */
public class TypedMapSetter implements AttributePropertySetter<ServerContext> {

    private static final Log log = LogFactory.getLog(TypedMapSetter.class);

    protected ServerContext scimContext;
    protected AttributeMapping mapping;

    public TypedMapSetter() { }

    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext scimContext, Object value)
            throws SCIMException {
        // These are stored in fields because the set() overloads below read scimContext and
        // mapping instead of taking them as parameters.
        this.scimContext = scimContext;
        this.mapping = mapping;

        if (log.isDebugEnabled()) {
            log.debug("object: " + Reflection.getClass(object) + " " + Util.otos(object));
            log.debug("value: " + Reflection.getClass(value) + " " + Util.otos(value));
        }

        // A value that is not a List fails here with ClassCastException, and each element must be
        // a Map for toMap to succeed.
        List<?> list = toList(value);
        for (Object i : Util.safeIterable(list)) {
            Map<?,?> map = toMap(i);
            set(object, map);
        }
    }

    /**
     * Casts the incoming value to a list.
     */
    List<?> toList(Object value) {
        return (List<?>) value;
    }

    /**
     * Casts a list element to a map.
     */
    Map<?,?> toMap(Object value) {
        return (Map<?,?>) value;
    }

    void set(Object obj, Map<?,?> map) throws SCIMException {
        // key becomes the entry's name in the target map, and type tells the converter how to read
        // the value.
        String type = Util.getString(map,  "type");
        String key = Util.getString(map, "key");

        if (log.isDebugEnabled()) {
            log.debug("key: " + key);
        }

        // A new converter is built per entry from the stored context; fromString receives the
        // whole entry map together with key and type.
        TypedAttributeUtil typed = new TypedAttributeUtil(scimContext);
        Object typedValue = typed.fromString(map, key, type);
        set(obj, key, typedValue);
    }

    void set(Object obj, String key, Object typedValue) {

        try {
            Object spoWithAttributes = PropertyUtils.getNestedProperty(obj, mapping.getProperty());

            // A missing map is replaced by a fresh Attributes so the first entry has somewhere to
            // go; it is written back below.
            if (spoWithAttributes == null) {
                spoWithAttributes = new Attributes();
            }
            // Anything other than a Map at the path is left untouched, and the entry is not
            // stored.
            if(spoWithAttributes instanceof Map) {
                @SuppressWarnings("rawtypes")
                Map spoMap = (Map)spoWithAttributes;
                spoMap.put(key, typedValue);

                // Writing back matters when the map was just created; for an existing map it
                // reassigns the same instance.
                PropertyUtils.setNestedProperty(obj, mapping.getProperty(), spoMap);
            }
        } catch (NoSuchMethodException e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage() + ", this may be expected");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
