/*
 * Reads the mapped property and, when a user context is available, treats its text as a message
 * key rendered in that user's locale and time zone. Without a user or with a null value, the raw
 * property value is returned unchanged.
 */
package branobex.service.scim;

import branobex.api.ObjectUtil;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.GeneralException;
import branobex.tools.Message;
import branobex.web.UserContext;

/**
 * Returns the property value after being translated into the locale of the user.
 */
public class LocalizationGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        Object propertyValue;
        try {
            propertyValue = ObjectUtil.objectToPropertyValue(object, mapping.getProperty());
        } catch(GeneralException e) {
            throw new IllegalStateException(e);
        }

        UserContext userContext = context.getUserContext();
        if (userContext != null && propertyValue != null) {
            // toString is applied to any value type, so non-String properties are localized
            // through their text form.
            Message mess = new Message(propertyValue.toString());
            return mess.getLocalizedMessage(userContext.getLocale(), userContext.getUserTimeZone());
        } else {
            return propertyValue;
        }
    }

}
