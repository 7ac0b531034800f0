/*
 * Reads a map property by nested bean path and flattens it into a list of key and value entries.
 * Each entry is tagged with its type by TypedAttributeUtil so the value's original type is kept.
 * XML objects are written out as XML text, and any other value as its toString. Entries whose key
 * or value is null are skipped.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;
import branobex.tools.xml.AbstractXmlObject;

/**
 * Getter for Map objects that flattens out the key/value pairs
 *
 */
public class MapGetter implements AttributePropertyGetter<ServerContext> {

    private static final Log log = LogFactory.getLog(MapGetter.class);

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) throws SCIMException {
        // A null object returns null, while a missing or non-map property returns an empty list.
        if (object == null) {
            return null;
        }
        Object o = null;
        // convert the map to a list of structured objects
        List<Map<String,String>> list = new ArrayList<>();
        try {
            o = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (NoSuchMethodException e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage() + ", this may be expected");
            }
        }
        catch (Exception e) {
            throw new SCIMException(e.getMessage());
        }
        if (o instanceof Map) {
            Map map = (Map)o;
            TypedAttributeUtil typedUtil = new TypedAttributeUtil(context);
            for(Object key : Util.safeIterable(map.keySet())){
                Object value = map.get(key);
                // build strings for the map entries
                if (value != null && key != null) {
                    Map<String,String> m = new HashMap<>();
                    m.put("key", key.toString());
                    // If the XML cannot be written, the entry is still added without a value
                    // field, after a warning.
                    if (value instanceof AbstractXmlObject) {
                        try {
                            m.put("value", ((AbstractXmlObject)value).toXml(false));
                        }
                        catch(GeneralException e) {
                            log.warn("Unable to get xml of the object: " + value, e);
                        }
                    }
                    else {
                        m.put("value", value.toString());
                    }
                    // The type is added beside the key and value so the value can be converted
                    // back from text later.
                    typedUtil.putType(m, value);
                    list.add(m);
                }
            }
        }
        return list;
    }
}
