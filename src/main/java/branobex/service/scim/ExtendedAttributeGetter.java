/*
 * Reads one extended attribute, named by the mapping's property, from an Identity, Application,
 * Link, ManagedAttribute or Bundle, and then turns stored references into real objects. A
 * Reference value is resolved through the server's context first. If the mapping is a user
 * reference and the result is still not an Identity, resolveIdentity looks a String value up as an
 * Identity by name. Checked GeneralExceptions from either step are rethrown as
 * IllegalStateException.
 */
package branobex.service.scim;

import branobex.api.BranoBexContext;
import branobex.object.Application;
import branobex.object.Bundle;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.object.Reference;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;

public class ExtendedAttributeGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        // Stays null for any other object type, so a user-reference mapping on such an object also
        // yields null.
        Object value = null;
        if (object instanceof Identity) {
            Identity identity = (Identity)object;
            value = identity.getAttribute(mapping.getProperty());
        } else if (object instanceof Application) {
            Application app = (Application)object;
            value = app.getAttributeValue(mapping.getProperty());
        } else if (object instanceof Link) {
            Link link = (Link)object;
            value = link.getAttribute(mapping.getProperty());
        } else  if (object instanceof ManagedAttribute) {
            ManagedAttribute ma = (ManagedAttribute)object;
            value = ma.getAttribute(mapping.getProperty());
        } else if (object instanceof Bundle) {
            Bundle bundle = (Bundle)object;
            value = bundle.getAttribute(mapping.getProperty());
        }

        try {
            if (value instanceof Reference) {
                value = ((Reference)value).resolve(context.getContext());
            }

            // A Reference that resolves to an Identity skips the name lookup; any other
            // non-Identity value goes to resolveIdentity only when the mapping is a user
            // reference.
            if (!(value instanceof Identity) && SCIMUtil.isUserReference(mapping)) {
                value = resolveIdentity(value, context);
            }
        } catch (GeneralException e) {
            throw new IllegalStateException(e);
        }

        return value;
    }

    protected Object resolveIdentity(Object value, ServerContext context) throws GeneralException {
        // Only String values are treated as identity names; anything else, including null or an
        // object resolved from a Reference, becomes null rather than being passed through.
        if (!(value instanceof String)) {
            return null;
        }

        BranoBexContext cxt = context.getContext();
        return cxt.getObjectByName(Identity.class, (String)value);
    }
}
