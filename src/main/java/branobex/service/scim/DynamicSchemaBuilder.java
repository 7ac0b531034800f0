package branobex.service.scim;

import java.util.Map;

import branobex.object.BaseAttributeDefinition;
import branobex.object.ObjectAttribute;
import branobex.object.ObjectConfig;
import branobex.scim.common.Schema;
import branobex.scim.common.SchemaAttribute;
import branobex.tools.Util;

/**
 * This class provides a factory service to create SchemaAttributes dynamically based on
 * attribute definitions, such as application schema attributes or the extended attributes
 * defined in an ObjectConfig.
 *
 */
public class DynamicSchemaBuilder {

    public static final String REFERENCE_SUB_ATTRIBUTE_VALUE = "value";
    public static final String REFERENCE_SUB_ATTRIBUTE_DISPLAY_NAME = "displayName";
    public static final String REFERENCE_SUB_ATTRIBUTE_REF = "$ref";
    public static final String REFERENCE_SUB_ATTRIBUTE_VALUE_USERS = "Users";


    /**
     * Iterate through the custom/extended fields of the specified class and add them
     * to the resourceType schema.
     */
    protected void appendDynamicSchema(Schema schema, Class<?> clazz) {
        // A class without an ObjectConfig adds nothing to the schema.
        ObjectConfig oc = ObjectConfig.getObjectConfig(clazz);
        if (oc != null) {
            Map<String, ObjectAttribute> oaMap = oc.getObjectAttributeMap();
            for (String key : Util.mapKeys(oaMap)) {
                ObjectAttribute attr = oaMap.get(key);
                // Only extended attributes are added. Standard and system attributes are skipped.
                if (attr.isStandard() || attr.isSystem()) {
                    continue;
                }
                buildSchemaAttribute(schema, attr);
            }
        }
    }

    /**
     * Create a new SchemaAttribute and add it to the Schema e.g., an attribute definition from an
     * application schema.
     *
     * If the schema attribute already exists it will return without modifying the schema.  Otherwise
     * it will add the schema attribute to the passed in schema.
     */
    protected void buildSchemaAttribute(Schema schema, BaseAttributeDefinition attr) {

        String attrName = attr.getName();

        // The first definition of a name wins, and a later one with the same name is ignored.
        if (schema.getAttribute(attrName) != null) {
            return;
        }

        SchemaAttribute sa = new SchemaAttribute();
        sa.setName(attrName);
        sa.setMultiValued(attr.isMultiValued());
        sa.setDescription(attr.getDescription());
        sa.setRequired(attr.isRequired());

        // Default config
        sa.setCaseExact(false);
        sa.setReturned(SchemaAttribute.Returned.DEFAULT);
        sa.setUniqueness(SchemaAttribute.Uniqueness.none);
        sa.setMutability(SchemaAttribute.Mutability.readWrite);

        setSchemaAttributeType(attr.getType(), sa);

        schema.addAttribute(sa);
    }

    private void setSchemaAttributeType(String type, SchemaAttribute sa) {
        // A null or empty type means STRING. Types not listed below leave the type unset.
        if (Util.isNullOrEmpty(type)) {
            sa.setType(SchemaAttribute.Type.STRING);
        } else if (type.equals(ObjectAttribute.TYPE_IDENTITY)) {
            sa.setType(SchemaAttribute.Type.COMPLEX);
            addSubAttributesForIdentity(sa);
        } else if (type.equals("boolean")) {
            sa.setType(SchemaAttribute.Type.BOOLEAN);
        } else if (type.equals("int") || type.equals("long")) {
            sa.setType(SchemaAttribute.Type.INTEGER);
        } else if (type.equals("string") || type.equals(ObjectAttribute.TYPE_RULE) || type.equals(ObjectAttribute.TYPE_SCOPE)) {
            sa.setType(SchemaAttribute.Type.STRING);
        } else if (type.equals("complex") || type.equals("permission")) {
            sa.setType(SchemaAttribute.Type.COMPLEX);
        } else if (type.equals("secret")) {
            // Secrets can be written but are never returned in responses.
            sa.setType(SchemaAttribute.Type.STRING);
            sa.setMutability(SchemaAttribute.Mutability.writeOnly);
            sa.setReturned(SchemaAttribute.Returned.NEVER);
        } else if (type.equals("date")) {
            sa.setType(SchemaAttribute.Type.DATE_TIME);
        }
    }

    /**
     * Resolves a reference attribute to a resource, must be of type "User".
     * Reference requires a complex type.  The sub attributes are always the same.
     * users will reference other users by id.
     *
     * Example:
     * "manager": {
     *     "value": "user1",
     *     "displayName": "Example User",
     *     "$ref": "https://iiq.example/identityiq/scim/v2/Users/user1"
     * }
     */
    private void addSubAttributesForIdentity(SchemaAttribute sa) {

        //<user-id>, the id of the Identity object.
        SchemaAttribute value = new SchemaAttribute();
        value.setName(REFERENCE_SUB_ATTRIBUTE_VALUE);
        value.setMultiValued(false);
        value.setDescription("Id of the User.");
        value.setRequired(false);
        value.setCaseExact(false);
        value.setReturned(SchemaAttribute.Returned.DEFAULT);
        value.setUniqueness(SchemaAttribute.Uniqueness.none);
        // Copies the parent's mutability. From buildSchemaAttribute this is readWrite, because the
        // defaults are set before the type. displayName and $ref stay readOnly.
        value.setMutability(sa.getMutability());
        value.setType(SchemaAttribute.Type.STRING);
        sa.addSubAttribute(value);

        // Display name of the user referenced by value
        SchemaAttribute display = new SchemaAttribute();
        display.setName(REFERENCE_SUB_ATTRIBUTE_DISPLAY_NAME);
        display.setMultiValued(false);
        display.setDescription("Display name of the User.");
        display.setRequired(false);
        display.setCaseExact(false);
        display.setReturned(SchemaAttribute.Returned.DEFAULT);
        display.setUniqueness(SchemaAttribute.Uniqueness.none);
        display.setMutability(SchemaAttribute.Mutability.readOnly);
        display.setType(SchemaAttribute.Type.STRING);
        sa.addSubAttribute(display);

        // /scim/v2/Users/<userId>
        SchemaAttribute ref = new SchemaAttribute();
        ref.setName(REFERENCE_SUB_ATTRIBUTE_REF);
        ref.setMultiValued(false);
        ref.setDescription("URI reference of the User.");
        ref.setRequired(false);
        ref.setCaseExact(false);
        ref.setReturned(SchemaAttribute.Returned.DEFAULT);
        ref.setUniqueness(SchemaAttribute.Uniqueness.none);
        ref.setMutability(SchemaAttribute.Mutability.readOnly);
        ref.setType(SchemaAttribute.Type.REFERENCE);
        // Only references to the User resource type are allowed.
        ref.addReferenceType(new SchemaAttribute.ReferenceType("User"));
        sa.addSubAttribute(ref);
    }
}
