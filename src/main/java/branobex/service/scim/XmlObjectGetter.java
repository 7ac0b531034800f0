/*
 * Reads the mapping's nested property from the object and, when the value is an AbstractXmlObject,
 * returns its XML text from toXml(false). Any other value, including null, gives null. Reflection
 * and serialization failures are both reported as SCIMException with only the original message.
 */
package branobex.service.scim;

import org.apache.commons.beanutils.PropertyUtils;

import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;
import branobex.tools.xml.AbstractXmlObject;

public class XmlObjectGetter implements AttributePropertyGetter<ServerContext> {
    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context)
            throws SCIMException {
        // A null object returns null before any reflection is attempted.
        if (object == null) {
            return null;
        }

        Object value = null;
        AbstractXmlObject xmlObject = null;

        try {
            value = PropertyUtils.getNestedProperty(object, mapping.getProperty());
        } catch (Exception e) {
            // Any reflection error is wrapped; only its message is kept, not the cause.
            throw new SCIMException(e.getMessage());
        }

        // A non-XML value, such as a plain string, leaves xmlObject null, so the getter returns
        // null rather than the value itself.
        if(value instanceof AbstractXmlObject) {
            xmlObject = (AbstractXmlObject)value;
        }

        String xml = null;
        try {
            xml = xmlObject == null ? null : xmlObject.toXml(false);
        } catch (GeneralException e) {
            throw new SCIMException(e.getMessage());
        } 

        return xml;
    }
}
