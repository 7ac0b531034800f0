package branobex.service.scim;

import branobex.object.Filter;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;

/**
 * A filter modifier for attributes that are name references within the SCIM schema.
 * The filter is applied to the name sub-attribute of the mapped property, so
 * "accounts.application eq 'foo'" filters on application.name.
 */
public class NameReferenceFilterModifier implements AttributeFilterModifier {

    @Override
    public void modifyFilter(Filter.LeafFilter filter,
                             AttributeMapping mapping,
                             SchemaAttribute attribute,
                             ServerContext context)
            throws GeneralException, SCIMException {
        // Only the property is rewritten. The operator is kept, and the value is kept without type
        // coercion, so it is compared against the name as given.
        if (filter != null && mapping != null && attribute != null) {
            // we are always filtering on name.
            filter.setProperty(mapping.getProperty() + ".name");
        }
    }
}
