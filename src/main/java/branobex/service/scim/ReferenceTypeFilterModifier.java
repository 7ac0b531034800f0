package branobex.service.scim;

import branobex.object.Filter;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This class is used to modify the filter to filter by the name of the
 * reference object using queryClassProperty
 */
public class ReferenceTypeFilterModifier implements AttributeFilterModifier {
    /**
     * Redirects a filter on a reference attribute to the property named by the mapping's
     * queryClassProperty. Only the property changes; the operator and value stay as given.
     */
    @Override
    public void modifyFilter(Filter.LeafFilter filter, AttributeMapping mapping,
                             SchemaAttribute attribute, ServerContext context)
            throws GeneralException, SCIMException {
        if (filter == null || mapping == null || attribute == null) {
            // If the filter, mapping or attribute is missing, the filter is left unchanged.
            return;
        }

        // The queryClassProperty attribute is not optional.  If it is not defined,
        // throw an error
        String queryClassProperty =
                Util.getString(mapping.getAttributes(), "queryClassProperty");

        if (!Util.isNotNullOrEmpty(queryClassProperty)) {
            // A missing or empty queryClassProperty is reported as a bad request with
            // INVALID_SYNTAX, naming the mapping.
            throw new SCIMBadRequestException("No queryClassProperty attribute defined for " +
                    "attribute mapping:" + mapping.getName(), ErrorResponse.ScimType.INVALID_SYNTAX);
        }

        // Change the filter property to 'queryClassProperty'
        filter.setProperty(queryClassProperty);
    }
}
