/*
 * Links an Alert to an Application by id, and reads that link back as the application's id.
 * setPropertyValue takes a map whose "value" entry holds the id, looks up the Application through
 * the server context and sets it as the alert's source. getCurrentValue returns that source's id,
 * so the two methods work on the same attribute as a pair. Objects that are not Alerts are left
 * unchanged and yield null.
 */
package branobex.service.scim;

import java.util.Map;

import branobex.object.Alert;
import branobex.object.Application;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.ImmutableAttributePropertySetter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This class sets an application SCIM resource ID on an Alert object. 
 */
public class ReferenceTypePropertySetter
     implements ImmutableAttributePropertySetter<ServerContext> {


    @Override
    public void setPropertyValue(Object object, AttributeMapping mapping,
                                 ServerContext context, Object value) throws SCIMException {
        // Any object that is not an Alert is ignored without error.
        if (object instanceof Alert) {
            Alert alert = (Alert)object;
            String id = null;

            // The application id is read from the "value" entry of a map value
            if (value instanceof Map) {
                Map map = (Map) value;
                // If the map has no "value" entry, id stays null and the alert is not changed.
                id = (String) map.get("value");
            }

            if (alert != null && Util.isNotNullOrEmpty(id)) {
                try {
                    Application application =
                            context.getContext().getObjectById(Application.class, id);
    
                    // An id that matches no Application is reported as a bad request.
                    if (application == null) {
                        throw new SCIMBadRequestException(
                                "Invalid attribute value for:" + mapping.getName(),
                                ErrorResponse.ScimType.INVALID_VALUE);
                    }

                    alert.setSource(application);
                } catch (GeneralException e) {
                    // Lookup failures are wrapped in an unchecked exception.
                    throw new IllegalStateException(
                            "Unknown error has occurred while getting the application object.", e);
                }
            }
        }
    }

    @Override
    public Object getCurrentValue(Object object, AttributeMapping mapping,
                                  ServerContext context) throws SCIMException {
        String applicationId = null;

        if (object instanceof Alert) {
            Alert alert = (Alert)object;
            Application app = alert.getSource();

            if (app != null) {
                applicationId = app.getId();
            }
        }

        // This is null when the object is not an Alert or has no source.
        return applicationId;
    }
}
