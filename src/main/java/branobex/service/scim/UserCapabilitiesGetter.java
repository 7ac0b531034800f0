/*
 * Returns an identity's capabilities as a list of their names; the mapping and context are unused.
 * Non-Identity objects give null, and an identity whose capability list is empty gives an empty
 * list.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;

import branobex.object.Capability;
import branobex.object.Identity;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.Util;

public class UserCapabilitiesGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        if(object instanceof Identity) {
            Identity identity = (Identity)object;
            List<Capability> capabilities = identity.getCapabilities();
            // A new list is built each call, so callers that change it do not alter the identity's
            // own capabilities.
            List<String> ret = new ArrayList<String>();
            for(Capability cap : Util.safeIterable(capabilities)) {
                ret.add(cap.getName());
            }
            return ret;
        } else return null;
    }

}
