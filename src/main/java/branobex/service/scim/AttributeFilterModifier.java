package branobex.service.scim;

import branobex.object.Filter;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;

/**
 * This allows a ChainableAttributeMapping to modify the filter before it is mapped into
 * actual query options.  The AttributeFilterModifier is expected to end up modifying or replacing
 * the passed in LeafFilter.
 */
public interface AttributeFilterModifier {
    /**
     * Called for the leaf being mapped. Nothing is returned, so any change must be made to the
     * passed filter in place.
     */
    void modifyFilter(Filter.LeafFilter filter, AttributeMapping mapping, SchemaAttribute attribute, ServerContext serverContext)
        throws GeneralException, SCIMException;
}
