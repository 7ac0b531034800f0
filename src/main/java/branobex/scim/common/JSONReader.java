package branobex.scim.common;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads SCIM objects from JSON in the form of RFC 7643 / 7644.
 *
 * A Resource is read from its "schemas", the core attributes at the top level and each
 * extension's attributes under the extension URN; "meta" is not read. Values are typed by the
 * schema attributes the context holds: dateTime strings become Dates, integers Integers (Longs
 * when too big), booleans Booleans, complex attributes ComplexValues and multi-valued attributes
 * MultiValues. Attribute names are matched ignoring case and stored under the schema's own
 * spelling. Attributes the schema does not know keep their plain JSON type.
 */
public class JSONReader {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(JsonParser.Feature.AUTO_CLOSE_SOURCE)
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    /**
     * The SCIM context that knows the resource types and schemas.
     */
    protected AbstractSCIMContext context;

    /**
     * CTOR
     *
     * @param context The SCIM context.
     */
    public JSONReader(AbstractSCIMContext context) {
        this.context = context;
    }

    /**
     * Reads a Resource (or a subclass such as UserResource) from the stream.
     *
     * @param in The JSON stream.
     * @param targetType The class of the resource to create, as a Class or ParameterizedType.
     * @param resourceTypeName The name of the resource type, or null. When it is null or unknown
     *                         the first entry of "schemas" is the core schema.
     * @return The resource read, an instance of the target type.
     * @throws IOException if the stream cannot be read.
     * @throws SCIMException (400 invalidSyntax) if the JSON is malformed, (400 invalidValue) if a
     *         value does not fit its attribute's type.
     */
    public SCIMObject fromInputStream(InputStream in, Type targetType, String resourceTypeName)
            throws IOException, SCIMException {
        Class<?> targetClass = getRawClass(targetType);
        if (targetClass == null || !Resource.class.isAssignableFrom(targetClass)) {
            throw new SCIMException("Cannot read SCIM object of type " + targetType);
        }

        JsonNode root = (in == null) ? null : readTree(in);
        if (root == null || root.isMissingNode()) {
            throw new SCIMException("The request body is empty", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }
        if (!root.isObject()) {
            throw new SCIMException("The request body is not a JSON object", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }

        Resource resource;
        try {
            resource = (Resource)targetClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SCIMException(e);
        }
        readResource(root, resource, resourceTypeName);
        return resource;
    }

    /**
     * Fills a ListResponse from the stream. The element type is read from the generic superclass
     * of the target, e.g. {@code new ListResponse<Schema>(){}}; only Schema elements are read.
     *
     * @param in The JSON stream; null leaves the target empty.
     * @param target The ListResponse to fill.
     * @param resourceTypeName The name of the resource type (not used for lists).
     * @return The target.
     * @throws IOException if the stream cannot be read.
     * @throws SCIMException (400 invalidSyntax) if the JSON is malformed, (500) if the element
     *         type is not Schema.
     */
    @SuppressWarnings("unchecked")
    public SCIMObject fromInputStream(InputStream in, ListResponse<?> target, String resourceTypeName)
            throws IOException, SCIMException {
        Type elementType = getElementType(target.getClass());
        if (!Schema.class.equals(elementType)) {
            throw new SCIMException("Cannot read a ListResponse of " + elementType);
        }

        JsonNode root = (in == null) ? null : readTree(in);
        if (root == null || root.isMissingNode()) {
            return target;
        }
        if (!root.isObject()) {
            throw new SCIMException("The ListResponse is not a JSON object", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }

        ListResponse<Object> list = (ListResponse<Object>)target;
        JsonNode node = getField(root, "totalResults");
        if (node != null && node.isNumber()) {
            list.setTotalResults(node.intValue());
        }
        node = getField(root, "startIndex");
        if (node != null && node.isNumber()) {
            list.setStartIndex(node.intValue());
        }
        node = getField(root, "itemsPerPage");
        if (node != null && node.isNumber()) {
            list.setItemsPerPage(node.intValue());
        }
        node = getField(root, "Resources");
        if (node != null && node.isArray()) {
            for (JsonNode element : node) {
                if (!element.isObject()) {
                    throw new SCIMException("A Resources element is not a JSON object", 400,
                            ErrorResponse.ScimType.INVALID_SYNTAX);
                }
                list.addResource(readSchema(element));
            }
        }
        return target;
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Resources
    //
    /////////////////////////////////////////////////////////////////////////////

    private void readResource(JsonNode root, Resource resource, String resourceTypeName) throws SCIMException {
        ResourceType type = (resourceTypeName == null) ? null : this.context.getResourceType(resourceTypeName);
        List<String> given = readSchemas(root);

        String core = (type != null) ? type.getSchema() : (given.isEmpty() ? null : given.get(0));
        if (core == null) {
            throw new SCIMException("The \"schemas\" attribute is required", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }

        // The extensions are those of the resource type and the other listed schemas, keyed in
        // lower case so that their top-level keys match ignoring case.
        Map<String, String> extensions = new LinkedHashMap<String, String>();
        if (type != null) {
            for (ResourceType.SchemaExtension extension : type.getSchemaExtensions()) {
                if (extension.getSchema() != null) {
                    extensions.put(extension.getSchema().toLowerCase(Locale.ROOT), extension.getSchema());
                }
            }
        }
        List<String> schemas = new ArrayList<String>();
        schemas.add(core);
        for (String schema : given) {
            if (!schema.equalsIgnoreCase(core) && !containsIgnoreCase(schemas, schema)) {
                schemas.add(schema);
                extensions.putIfAbsent(schema.toLowerCase(Locale.ROOT), schema);
            }
        }
        extensions.remove(core.toLowerCase(Locale.ROOT));
        resource.setSchemas(schemas);

        ComplexValue coreValue = new ComplexValue();
        resource.addValue(core, coreValue);
        List<SchemaAttribute> coreAttributes = getSchemaAttributes(core);

        Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();
            if ("schemas".equalsIgnoreCase(key) || "meta".equalsIgnoreCase(key)) {
                continue;
            }
            String extension = extensions.get(key.toLowerCase(Locale.ROOT));
            if (extension != null) {
                JsonNode node = field.getValue();
                if (node.isNull()) {
                    continue;
                }
                if (!node.isObject()) {
                    throw new SCIMException("The extension " + key + " is not a JSON object", 400,
                            ErrorResponse.ScimType.INVALID_SYNTAX);
                }
                resource.addValue(extension, readComplex(node, getSchemaAttributes(extension)));
            } else {
                readMember(coreValue, key, field.getValue(), coreAttributes);
            }
        }
    }

    /**
     * Returns the strings of the "schemas" array, empty when it is absent.
     */
    private List<String> readSchemas(JsonNode root) throws SCIMException {
        List<String> result = new ArrayList<String>();
        JsonNode node = getField(root, "schemas");
        if (node == null || node.isNull()) {
            return result;
        }
        if (!node.isArray()) {
            throw new SCIMException("The \"schemas\" attribute is not an array", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }
        for (JsonNode element : node) {
            if (!element.isTextual()) {
                throw new SCIMException("The \"schemas\" attribute holds a value that is not a string", 400,
                        ErrorResponse.ScimType.INVALID_SYNTAX);
            }
            result.add(element.textValue());
        }
        return result;
    }

    /**
     * Returns the attributes of a schema, or null when the context does not know the schema.
     */
    private List<SchemaAttribute> getSchemaAttributes(String urn) throws SCIMException {
        Schema schema = this.context.getSchema(urn);
        return (schema == null) ? null : schema.getAttributes();
    }

    /**
     * Reads a JSON object into a ComplexValue, typing its members by the given attributes.
     */
    private ComplexValue readComplex(JsonNode node, List<SchemaAttribute> attributes) throws SCIMException {
        ComplexValue complex = new ComplexValue();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            readMember(complex, field.getKey(), field.getValue(), attributes);
        }
        return complex;
    }

    /**
     * Reads one member into the ComplexValue, under the schema's spelling of its name when the
     * attributes know it.
     */
    private void readMember(ComplexValue complex, String name, JsonNode node, List<SchemaAttribute> attributes)
            throws SCIMException {
        SchemaAttribute attribute = findAttribute(attributes, name);
        if (attribute == null) {
            complex.setValue(name, readPlain(node));
        } else {
            complex.setValue(attribute.getName(), readAttribute(node, attribute));
        }
    }

    private SCIMValue readAttribute(JsonNode node, SchemaAttribute attribute) throws SCIMException {
        if (node.isArray()) {
            MultiValue multi = new MultiValue();
            for (JsonNode element : node) {
                multi.addValue(readElement(element, attribute));
            }
            return multi;
        }
        return readElement(node, attribute);
    }

    /**
     * Reads a single value of the attribute.
     */
    private SCIMValue readElement(JsonNode node, SchemaAttribute attribute) throws SCIMException {
        if (node.isNull()) {
            return new SimpleValue(null);
        }
        SchemaAttribute.Type type = attribute.getType();
        if (SchemaAttribute.Type.COMPLEX.equals(type)) {
            if (node.isObject()) {
                return readComplex(node, attribute.getSubAttributes());
            }
            // A complex attribute without sub-attributes holds any value.
            if (attribute.getSubAttributes().isEmpty()) {
                return readPlain(node);
            }
            throw invalidValue(attribute, node);
        }
        // Objects and arrays given for a simple attribute keep their JSON form.
        if (node.isContainerNode()) {
            return readPlain(node);
        }
        if (type == null) {
            return readPlain(node);
        }
        switch (type) {
            case DATE_TIME:
                if (node.isTextual()) {
                    try {
                        return new SimpleValue(SCIMTypeConverter.convertToDate(node.textValue()));
                    } catch (IllegalArgumentException e) {
                        throw invalidValue(attribute, node);
                    }
                }
                throw invalidValue(attribute, node);
            case BOOLEAN:
                if (node.isBoolean()) {
                    return new SimpleValue(node.booleanValue());
                } else if (node.isTextual() && "true".equalsIgnoreCase(node.textValue())) {
                    return new SimpleValue(Boolean.TRUE);
                } else if (node.isTextual() && "false".equalsIgnoreCase(node.textValue())) {
                    return new SimpleValue(Boolean.FALSE);
                }
                throw invalidValue(attribute, node);
            case INTEGER:
                if (node.isIntegralNumber() && node.canConvertToLong()) {
                    return new SimpleValue(SCIMTypeConverter.toInteger(node.longValue()));
                } else if (node.isTextual()) {
                    try {
                        return new SimpleValue(SCIMTypeConverter.toInteger(Long.parseLong(node.textValue().trim())));
                    } catch (NumberFormatException e) {
                        throw invalidValue(attribute, node);
                    }
                }
                throw invalidValue(attribute, node);
            default:
                // string and reference
                return new SimpleValue(node.asText());
        }
    }

    /**
     * Reads a value with its plain JSON type: an object becomes a ComplexValue, an array a
     * MultiValue and a scalar a SimpleValue of String, Boolean, Integer, Long or Double.
     */
    private SCIMValue readPlain(JsonNode node) {
        if (node.isObject()) {
            ComplexValue complex = new ComplexValue();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                complex.setValue(field.getKey(), readPlain(field.getValue()));
            }
            return complex;
        } else if (node.isArray()) {
            MultiValue multi = new MultiValue();
            for (JsonNode element : node) {
                multi.addValue(readPlain(element));
            }
            return multi;
        }
        return new SimpleValue(plainScalar(node));
    }

    private static Object plainScalar(JsonNode node) {
        if (node.isNull()) {
            return null;
        } else if (node.isTextual()) {
            return node.textValue();
        } else if (node.isBoolean()) {
            return node.booleanValue();
        } else if (node.isIntegralNumber()) {
            if (node.canConvertToInt()) {
                return node.intValue();
            } else if (node.canConvertToLong()) {
                return node.longValue();
            }
            return node.numberValue();
        } else if (node.isNumber()) {
            return node.doubleValue();
        }
        return node.asText();
    }

    private static SCIMException invalidValue(SchemaAttribute attribute, JsonNode node) {
        String type = (attribute.getType() == null) ? null : attribute.getType().getJsonName();
        return new SCIMException("Invalid value " + node + " for attribute '" + attribute.getName()
                + "' of type " + type, 400, ErrorResponse.ScimType.INVALID_VALUE);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Schemas
    //
    /////////////////////////////////////////////////////////////////////////////

    private Schema readSchema(JsonNode node) throws SCIMException {
        Schema schema = new Schema();
        schema.setId(getText(node, "id"));
        schema.setName(getText(node, "name"));
        schema.setDescription(getText(node, "description"));
        JsonNode attributes = node.get("attributes");
        if (attributes != null && attributes.isArray()) {
            for (JsonNode attribute : attributes) {
                schema.addAttribute(readSchemaAttribute(attribute));
            }
        }
        JsonNode meta = node.get("meta");
        if (meta != null && meta.isObject()) {
            Metadata metadata = new Metadata();
            Iterator<Map.Entry<String, JsonNode>> fields = meta.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                metadata.setValue(field.getKey(), readPlain(field.getValue()));
            }
            schema.setMeta(JSONWriter.SCHEMA_URN, metadata);
        }
        return schema;
    }

    /**
     * Reads an attribute definition. Keys left out take the defaults: type string, not
     * multi-valued, not required, not case exact, readWrite, returned by default and not unique.
     */
    private SchemaAttribute readSchemaAttribute(JsonNode node) throws SCIMException {
        if (!node.isObject()) {
            throw new SCIMException("A schema attribute is not a JSON object", 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }
        SchemaAttribute attribute = new SchemaAttribute();
        String name = getText(node, "name");
        attribute.setName(name);
        attribute.setType(SchemaAttribute.Type.STRING);
        attribute.setMutability(SchemaAttribute.Mutability.readWrite);
        attribute.setReturned(SchemaAttribute.Returned.DEFAULT);
        attribute.setUniqueness(SchemaAttribute.Uniqueness.none);

        String type = getText(node, "type");
        if (type != null) {
            attribute.setType(findConstant(SchemaAttribute.Type.values(), type, name, "type"));
        }
        attribute.setMultiValued(getBoolean(node, "multiValued"));
        attribute.setDescription(getText(node, "description"));
        attribute.setRequired(getBoolean(node, "required"));
        attribute.setCaseExact(getBoolean(node, "caseExact"));
        String mutability = getText(node, "mutability");
        if (mutability != null) {
            attribute.setMutability(findConstant(SchemaAttribute.Mutability.values(), mutability, name, "mutability"));
        }
        String returned = getText(node, "returned");
        if (returned != null) {
            attribute.setReturned(findConstant(SchemaAttribute.Returned.values(), returned, name, "returned"));
        }
        String uniqueness = getText(node, "uniqueness");
        if (uniqueness != null) {
            attribute.setUniqueness(findConstant(SchemaAttribute.Uniqueness.values(), uniqueness, name, "uniqueness"));
        }
        JsonNode refs = node.get("referenceTypes");
        if (refs != null && refs.isArray()) {
            for (JsonNode ref : refs) {
                attribute.addReferenceType(new SchemaAttribute.ReferenceType(ref.asText()));
            }
        }
        JsonNode subs = node.get("subAttributes");
        if (subs != null && subs.isArray()) {
            for (JsonNode sub : subs) {
                attribute.addSubAttribute(readSchemaAttribute(sub));
            }
        }
        return attribute;
    }

    /**
     * Returns the enum constant whose JSON name matches, ignoring case.
     */
    private static <E extends Enum<E>> E findConstant(E[] constants, String jsonName, String attrName, String key)
            throws SCIMException {
        for (E constant : constants) {
            if (jsonName.equalsIgnoreCase(getJsonName(constant))) {
                return constant;
            }
        }
        throw new SCIMException("Invalid " + key + " \"" + jsonName + "\" of attribute " + attrName, 400,
                ErrorResponse.ScimType.INVALID_VALUE);
    }

    private static String getJsonName(Enum<?> constant) {
        if (constant instanceof SchemaAttribute.Type) {
            return ((SchemaAttribute.Type)constant).getJsonName();
        } else if (constant instanceof SchemaAttribute.Returned) {
            return ((SchemaAttribute.Returned)constant).getJsonName();
        }
        return constant.name();
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Helpers
    //
    /////////////////////////////////////////////////////////////////////////////

    private static JsonNode readTree(InputStream in) throws IOException, SCIMException {
        try {
            return MAPPER.readTree(in);
        } catch (JsonProcessingException e) {
            throw new SCIMException("Invalid JSON: " + e.getOriginalMessage(), 400, ErrorResponse.ScimType.INVALID_SYNTAX);
        }
    }

    /**
     * Returns the member of an object whose name matches ignoring case, or null.
     */
    private static JsonNode getField(JsonNode node, String name) {
        JsonNode exact = node.get(name);
        if (exact != null) {
            return exact;
        }
        Iterator<String> names = node.fieldNames();
        while (names.hasNext()) {
            String fieldName = names.next();
            if (fieldName.equalsIgnoreCase(name)) {
                return node.get(fieldName);
            }
        }
        return null;
    }

    private static String getText(JsonNode node, String name) {
        JsonNode value = node.get(name);
        return (value == null || value.isNull()) ? null : value.asText();
    }

    private static boolean getBoolean(JsonNode node, String name) {
        JsonNode value = node.get(name);
        return value != null && value.asBoolean(false);
    }

    private static SchemaAttribute findAttribute(List<SchemaAttribute> attributes, String name) {
        if (attributes != null) {
            for (SchemaAttribute attribute : attributes) {
                if (attribute.getName() != null && attribute.getName().equalsIgnoreCase(name)) {
                    return attribute;
                }
            }
        }
        return null;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String element : values) {
            if (element.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the class of a Class or ParameterizedType, or null for other types.
     */
    private static Class<?> getRawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>)type;
        } else if (type instanceof ParameterizedType && ((ParameterizedType)type).getRawType() instanceof Class) {
            return (Class<?>)((ParameterizedType)type).getRawType();
        }
        return null;
    }

    /**
     * Returns the type argument of ListResponse in the class's generic superclasses, or null.
     */
    private static Type getElementType(Class<?> cls) {
        for (Class<?> current = cls; current != null && current != Object.class; current = current.getSuperclass()) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType)superType).getRawType() == ListResponse.class) {
                return ((ParameterizedType)superType).getActualTypeArguments()[0];
            }
        }
        return null;
    }
}
