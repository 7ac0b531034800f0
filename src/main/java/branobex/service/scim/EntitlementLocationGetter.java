/*
 * Builds the location URL of an entitlement. It reads the application, attribute name and value
 * from the object and searches ManagedAttribute for a match on all three. The id of the first
 * match becomes a sub-path URL under the mapping's value.
 */
package branobex.service.scim;

import java.util.Iterator;

import branobex.api.ObjectUtil;
import branobex.object.Filter;
import branobex.object.ManagedAttribute;
import branobex.object.QueryOptions;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;

/**
 * Helper class for mapping to 'Location' for group schema
 *
 */
public class EntitlementLocationGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        try {
            Object appName = ObjectUtil.objectToPropertyValue(object, "application");
            Object attribute = ObjectUtil.objectToPropertyValue(object, "name");
            Object value =  ObjectUtil.objectToPropertyValue(object, "value");

            QueryOptions qa = new QueryOptions();
            // All three fields must match; if nothing matches, no location is returned.
            qa.add(Filter.and(Filter.eq("application.name", appName), Filter.eq("attribute", attribute), Filter.eq("value", value)));
            Iterator<Object[]> it = context.getContext().search(ManagedAttribute.class, qa, "id");
            if ( it == null || !it.hasNext() ) {
                return null;
            }
            Object id = it.next()[0];
            // Only the first id is used, even if several objects match.
            return context.getSubPathURL(mapping.getValue(), id.toString());

        } catch (GeneralException e) {
            // GeneralException from the property reads or the search is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

}
