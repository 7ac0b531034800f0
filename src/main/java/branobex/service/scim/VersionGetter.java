package branobex.service.scim;

import branobex.object.BranoBexObject;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;

public class VersionGetter implements AttributePropertyGetter<ServerContext> {
    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {

        // Only a BranoBexObject has an ETag string; any other object gives null.
        if(object instanceof BranoBexObject) {
            return SCIMUtil.getETagString((BranoBexObject) object);
        }
        else {
            return null;
        }
    }
}
