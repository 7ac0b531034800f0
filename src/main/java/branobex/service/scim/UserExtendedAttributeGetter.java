/*
 * Handles user extended attributes by passing the object, mapping and context unchanged to a new
 * ExtendedAttributeGetter and returning its result as is. A fresh delegate is made per call, so
 * nothing carries over between lookups.
 */
package branobex.service.scim;

import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;

/**
 * Delegates user extended attribute lookups to ExtendedAttributeGetter.
 */
public class UserExtendedAttributeGetter implements AttributePropertyGetter<ServerContext> {
    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        ExtendedAttributeGetter getter = new ExtendedAttributeGetter();
        return getter.getAttributeValue(object, mapping, context);
    }
}
