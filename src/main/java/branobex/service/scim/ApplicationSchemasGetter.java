/*
 * Turns an Application into a list of schema entries, one map per account schema. Each map has id
 * and ref set to the same generated URN and type set to the schema's object type. Objects that are
 * not Applications give null.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branobex.object.Application;
import branobex.object.Schema;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.AttributePropertyGetter;
import branobex.tools.Util;

/**
 * This class sets the value for the "Schemas" attribute of an object. It builds the URN for the specified
 * schema.  Only the "account" schema is handled.
 */
public class ApplicationSchemasGetter implements AttributePropertyGetter<ServerContext> {

    @Override
    public Object getAttributeValue(Object object, AttributeMapping mapping, ServerContext context) {
        if (object instanceof Application) {
            Application app = (Application) object;
            List<Schema> schemas = app.getSchemas();
            List<Map<String, Object>> ret = new ArrayList<>();
            // A null schema list iterates as empty, so an application without schemas yields an
            // empty list rather than null.
            for (Schema schema : Util.safeIterable(schemas)) {
                if (Util.nullSafeEq(schema.getObjectType(), "account")) {
                    // The two-argument URN form includes the object type, unlike the one-argument
                    // form that AccountService uses for its account extension.
                    String appSchemaId = SCIMUtil.generateApplicationSchemaURN(app.getName(), schema.getObjectType());
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", appSchemaId);
                    map.put("type", schema.getObjectType());
                    map.put("ref", appSchemaId);
                    ret.add(map);
                }
            }

            return ret;
        }

        return null;
    }
}
