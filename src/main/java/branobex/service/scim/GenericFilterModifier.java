/*
 * Rewrites a SCIM leaf filter in place so it queries the mapped object property and carries a
 * value of the schema attribute's type. FilterMapper loads it by class name when a mapping names
 * it as its query class, then calls modifyFilter once per leaf.
 */
package branobex.service.scim;

import branobex.object.Filter;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SCIMTypeConverter;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This just forces the type to be correct, doesn't do other modifications.
 */
public class GenericFilterModifier implements AttributeFilterModifier {

    @Override
    public void modifyFilter(Filter.LeafFilter filter,
                             AttributeMapping mapping,
                             SchemaAttribute attribute,
                             ServerContext context)
            throws GeneralException, SCIMException {
        // When any argument is null or the mapping has no property, the filter keeps its SCIM
        // attribute name and original value.
        if (filter != null && mapping != null && attribute != null && Util.isNotNullOrEmpty(mapping.getProperty())) {
            filter.setProperty(mapping.getProperty());
            // force the value to the correct type
            Object value = SCIMTypeConverter.coerceValue(filter.getValue(), attribute);
            filter.setValue(value);
        }
    }
}
