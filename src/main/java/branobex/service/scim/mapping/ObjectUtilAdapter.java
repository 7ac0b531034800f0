package branobex.service.scim.mapping;

import branobex.api.ObjectUtil;
import branobex.tools.GeneralException;

/**
 * Lets the Mapper read object properties through ObjectUtil.
 */
public class ObjectUtilAdapter {

    /**
     * Returns the value of a property path, for example "manager.name", of the object.
     */
    public Object getPropertyValue(Object object, String property) throws GeneralException {
        return ObjectUtil.objectToPropertyValue(object, property);
    }
}
