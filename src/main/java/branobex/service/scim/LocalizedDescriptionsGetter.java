/*
 * Turns a map of descriptions keyed by locale into a SCIM multi-valued list where each entry has a
 * locale and a value field. For example, an entry with key en and value Admin becomes an element
 * with locale en and value Admin.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branobex.api.ObjectUtil;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;

public class LocalizedDescriptionsGetter implements AttributePropertyGetter<ServerContext> {
    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        // A null object, mapping or property yields an empty list, never null.
        if ((object != null) && (mapping != null) && (mapping.getProperty() != null)){
            try {
                // The property is assumed to hold a Map; another type would fail here with a
                // ClassCastException, which is not caught.
                Map<String,String> descriptions = (Map<String,String>) ObjectUtil.objectToPropertyValue(object, mapping.getProperty());
                if (descriptions != null) {
                    // Entries follow the map's own key order, so the list order depends on the map
                    // type the object returns.
                    for(String key: descriptions.keySet()) {
                        Map<String, Object> map = new HashMap<String,Object>();
                        map.put("locale", key);
                        map.put("value", descriptions.get(key));
                        result.add(map);
                    }
                }
            }catch(GeneralException e){
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
