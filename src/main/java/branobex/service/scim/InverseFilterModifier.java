/*
 * Rewrites a leaf filter to query the mapped boolean property with the negated value, the
 * counterpart of InversePropertyGetter, which negates the same property when reading.
 */
package branobex.service.scim;

import branobex.object.Filter;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class InverseFilterModifier implements AttributeFilterModifier {

    @Override
    public void modifyFilter(Filter.LeafFilter filter,
                             AttributeMapping mapping,
                             SchemaAttribute attribute,
                             ServerContext context)
            throws GeneralException, SCIMException {
        if (filter != null && mapping != null && attribute != null) {
            filter.setProperty(mapping.getProperty());
            // invert value to boolean
            boolean value = Util.otob(filter.getValue());
            filter.setValue(!value);
        }
    }
}
