/*
 * Turns SCIM objects into JSON trees and then into UTF-8 bytes. toBytes calls toJson, which picks
 * one builder by the object's runtime type. Resource attributes and "meta" values pass through the
 * recursive valueToJson and objectToJson, which return null for anything null or empty so that
 * each parent simply skips it. Plain values that need no special case fall back to a shared static
 * ObjectMapper set to the same UTC date pattern as the static formatter, so a date looks the same
 * whether written directly or inside a bean. Each call builds a fresh tree, and the builders keep
 * nothing between calls.
 */
package branobex.scim.common;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Writes SCIM objects as JSON in the form of RFC 7643 / 7644:
 * <ul>
 * <li>a Resource as its "schemas", the core schema's attributes at the top level, each
 * extension's attributes under the extension URN and "meta" last;</li>
 * <li>a ListResponse, ErrorResponse, Schema or ResourceType with its "schemas" message URN and
 * the members the RFCs define.</li>
 * </ul>
 * Null and empty values are left out. Dates are written as dateTime strings in UTC, e.g.
 * "2026-12-17T21:53:18.123Z".
 */
public class JSONWriter {

    /**
     * Each message URN becomes the one-element "schemas" array of its kind of response.
     */
    static final String LIST_RESPONSE_URN = "urn:ietf:params:scim:api:messages:2.0:ListResponse";
    static final String ERROR_URN = "urn:ietf:params:scim:api:messages:2.0:Error";
    static final String SCHEMA_URN = "urn:ietf:params:scim:schemas:core:2.0:Schema";
    static final String RESOURCE_TYPE_URN = "urn:ietf:params:scim:schemas:core:2.0:ResourceType";

    /**
     * The 'Z' is a literal, not a zone field, so the text is only correct because both the
     * formatter and the mapper's SimpleDateFormat are fixed to UTC; epoch millisecond 0 formats as
     * "1970-01-01T00:00:00.000Z".
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The zone is required because an Instant carries no calendar fields, and formatting it with a
     * pattern that has year or hour fails without one.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern(DATE_PATTERN).withZone(ZoneOffset.UTC);

    /**
     * Writes the Lists, Maps and beans held in simple values. Jackson clones the date format for
     * each use, so the shared instance is safe.
     */
    private static final ObjectMapper MAPPER = createMapper();

    /**
     * Shared factory for every node built here.
     */
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    /**
     * The SCIM context of the request.
     */
    protected AbstractSCIMContext context;

    /**
     * CTOR
     *
     * @param context The SCIM context.
     */
    public JSONWriter(AbstractSCIMContext context) {
        this.context = context;
    }

    /**
     * Returns the JSON of a SCIM object as UTF-8 bytes.
     *
     * @param object The object to write.
     * @return The UTF-8 bytes of the JSON.
     * @throws UnsupportedEncodingException
     * @throws SCIMException (500) if the object cannot be written.
     */
    public byte[] toBytes(SCIMObject object) throws UnsupportedEncodingException, SCIMException {
        // SCIMException from building the tree passes through unchanged, and only a serialization
        // failure is wrapped.
        JsonNode node = toJson(object);
        try {
            return MAPPER.writeValueAsString(node).getBytes("UTF-8");
        } catch (JsonProcessingException e) {
            throw new SCIMException(e);
        }
    }

    /**
     * Returns the JSON tree of a SCIM object.
     */
    private ObjectNode toJson(SCIMObject object) throws SCIMException {
        // The checks run in this order, so an object that is an instance of more than one of these
        // types is written by the first match; null fails every check and reaches the exception
        // with "null" as its type name.
        if (object instanceof Resource) {
            return resourceToJson((Resource)object);
        } else if (object instanceof ListResponse) {
            return listResponseToJson((ListResponse<?>)object);
        } else if (object instanceof ErrorResponse) {
            return errorResponseToJson((ErrorResponse)object);
        } else if (object instanceof Schema) {
            return schemaToJson((Schema)object);
        } else if (object instanceof ResourceType) {
            return resourceTypeToJson((ResourceType)object);
        }
        throw new SCIMException("Cannot write SCIM object of type "
                + ((object == null) ? null : object.getClass().getName()));
    }

    /**
     * Builds the resource object in this order: "schemas", the core schema's attributes, one
     * object per extension, then "meta".
     */
    private ObjectNode resourceToJson(Resource resource) throws SCIMException {
        ObjectNode root = NODES.objectNode();
        String core = resource.getCoreSchema();
        Map<String, ComplexValue> values = resource.getValues();

        // Without explicit schemas, the core and every extension with a value are listed.
        List<String> schemas = resource.getSchemas();
        // Example: with core C and values {C: filled, E1: filled, E2: empty} the derived list is
        // [C, E1]. A non-null getSchemas list is written as it is, even if it does not match the
        // values.
        if (schemas == null) {
            schemas = new ArrayList<String>();
            if (core != null) {
                schemas.add(core);
            }
            for (Map.Entry<String, ComplexValue> entry : values.entrySet()) {
                if (!entry.getKey().equals(core) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    schemas.add(entry.getKey());
                }
            }
        }
        root.set("schemas", stringArray(schemas));

        // The core value's members are merged into the root rather than nested under the core URN.
        ComplexValue coreValue = (core == null) ? null : values.get(core);
        if (coreValue != null) {
            addComplexMembers(root, coreValue);
        }

        // Extensions are skipped only when null here, but one whose members all come out empty
        // yields an empty object, and the size check drops it.
        for (Map.Entry<String, ComplexValue> entry : values.entrySet()) {
            if (entry.getKey().equals(core) || entry.getValue() == null) {
                continue;
            }
            ObjectNode extension = NODES.objectNode();
            // addComplexMembers skips "meta" here too, so an extension's own "meta" is never
            // written.
            addComplexMembers(extension, entry.getValue());
            if (extension.size() > 0) {
                root.set(entry.getKey(), extension);
            }
        }

        // The meta of the core schema is the resource's meta and comes last.
        JsonNode meta = (coreValue == null) ? null : valueToJson(coreValue.get("meta"));
        if (meta != null) {
            root.set("meta", meta);
        }
        return root;
    }

    /**
     * Adds the non-empty values of a schema's ComplexValue to the node, all but "meta", which
     * only the core schema's value carries to the top level.
     */
    private void addComplexMembers(ObjectNode node, ComplexValue complex) throws SCIMException {
        // Every member but "meta" goes through valueToJson, and a null result means the member is
        // omitted.
        for (Map.Entry<String, SCIMValue> entry : complex.getValue().entrySet()) {
            if ("meta".equals(entry.getKey())) {
                continue;
            }
            JsonNode value = valueToJson(entry.getValue());
            if (value != null) {
                node.set(entry.getKey(), value);
            }
        }
    }

    /**
     * Returns the JSON of a SCIMValue, or null when it is to be left out.
     */
    private JsonNode valueToJson(SCIMValue value) throws SCIMException {
        // Empty objects and arrays also become null, so emptiness spreads upward: a MultiValue of
        // two ComplexValues whose members are all empty gives two nulls, then an empty array, then
        // null, and the attribute is not written.
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value instanceof ComplexValue) {
            ObjectNode node = NODES.objectNode();
            for (Map.Entry<String, SCIMValue> entry : ((ComplexValue)value).getValue().entrySet()) {
                JsonNode child = valueToJson(entry.getValue());
                if (child != null) {
                    node.set(entry.getKey(), child);
                }
            }
            return (node.size() > 0) ? node : null;
        } else if (value instanceof MultiValue) {
            ArrayNode node = NODES.arrayNode();
            for (SCIMValue element : ((MultiValue)value).getValues()) {
                JsonNode child = valueToJson(element);
                if (child != null) {
                    node.add(child);
                }
            }
            return (node.size() > 0) ? node : null;
        }
        // Any other SCIMValue is written from its wrapped Java value.
        return objectToJson(value.getValue());
    }

    /**
     * Returns the JSON of a plain Java value, or null when it is null or empty.
     */
    private JsonNode objectToJson(Object value) throws SCIMException {
        if (value == null) {
            return null;
        } else if (value instanceof SCIMValue) {
            return valueToJson((SCIMValue)value);
        } else if (value instanceof String) {
            // Only the exact empty string is dropped; a string of spaces is kept.
            return "".equals(value) ? null : NODES.textNode((String)value);
        } else if (value instanceof Date) {
            // Subclasses of Date take this branch as well and get the UTC pattern through
            // formatDate.
            return NODES.textNode(formatDate((Date)value));
        } else if (value instanceof Boolean) {
            return NODES.booleanNode((Boolean)value);
        } else if ((value instanceof Collection && ((Collection<?>)value).isEmpty())
                || (value instanceof Map && ((Map<?, ?>)value).isEmpty())
                || (value.getClass().isArray() && Array.getLength(value) == 0)) {
            return null;
        }
        try {
            // valueToTree reports a failed conversion as IllegalArgumentException, which is
            // wrapped so callers see a single exception type. Numbers also arrive here and become
            // number nodes.
            return MAPPER.valueToTree(value);
        } catch (IllegalArgumentException e) {
            throw new SCIMException(e);
        }
    }

    private ObjectNode listResponseToJson(ListResponse<?> list) throws SCIMException {
        ObjectNode root = NODES.objectNode();
        root.set("schemas", stringArray(List.of(LIST_RESPONSE_URN)));
        // totalResults is always written, while startIndex and itemsPerPage appear only when set.
        root.put("totalResults", list.getTotalResults());
        if (list.getStartIndex() != null) {
            root.put("startIndex", list.getStartIndex());
        }
        if (list.getItemsPerPage() != null) {
            root.put("itemsPerPage", list.getItemsPerPage());
        }
        // "Resources" is always present, even as an empty array.
        ArrayNode resources = root.putArray("Resources");
        for (Object resource : list.getResources()) {
            // An item that is a SCIMObject gets its full form through toJson, so an unsupported
            // SCIMObject type fails the whole list; other items follow the plain-value rules, and
            // those that come out empty are left out.
            JsonNode node = (resource instanceof SCIMObject) ? toJson((SCIMObject)resource) : objectToJson(resource);
            if (node != null) {
                resources.add(node);
            }
        }
        return root;
    }

    private ObjectNode errorResponseToJson(ErrorResponse error) {
        ObjectNode root = NODES.objectNode();
        root.set("schemas", stringArray(List.of(ERROR_URN)));
        // RFC 7644 section 3.12 gives the status as a string.
        root.put("status", String.valueOf(error.getStatus()));
        if (error.getScimType() != null) {
            // The scimType keyword comes from getJsonName, not from the enum constant's name.
            root.put("scimType", error.getScimType().getJsonName());
        }
        if (error.getDetail() != null) {
            root.put("detail", error.getDetail());
        }
        return root;
    }

    private ObjectNode schemaToJson(Schema schema) throws SCIMException {
        ObjectNode root = NODES.objectNode();
        root.set("schemas", stringArray(List.of(SCHEMA_URN)));
        putText(root, "id", schema.getId());
        putText(root, "name", schema.getName());
        putText(root, "description", schema.getDescription());
        // "attributes" is always written, even when the schema has none.
        ArrayNode attributes = root.putArray("attributes");
        for (SchemaAttribute attribute : schema.getAttributes()) {
            attributes.add(attributeToJson(attribute));
        }
        JsonNode meta = valueToJson(schema.getMeta());
        if (meta != null) {
            root.set("meta", meta);
        }
        return root;
    }

    /**
     * Booleans are always written, even when false. Type and returned use getJsonName, while
     * mutability and uniqueness use the enum constant's name() exactly as declared. Sub-attributes
     * are built by recursion, and the reference-type and sub-attribute lists must not be null.
     */
    private ObjectNode attributeToJson(SchemaAttribute attribute) {
        ObjectNode node = NODES.objectNode();
        putText(node, "name", attribute.getName());
        if (attribute.getType() != null) {
            node.put("type", attribute.getType().getJsonName());
        }
        node.put("multiValued", attribute.isMultiValued());
        putText(node, "description", attribute.getDescription());
        node.put("required", attribute.isRequired());
        node.put("caseExact", attribute.isCaseExact());
        if (attribute.getMutability() != null) {
            node.put("mutability", attribute.getMutability().name());
        }
        if (attribute.getReturned() != null) {
            node.put("returned", attribute.getReturned().getJsonName());
        }
        if (attribute.getUniqueness() != null) {
            node.put("uniqueness", attribute.getUniqueness().name());
        }
        if (!attribute.getReferenceTypes().isEmpty()) {
            ArrayNode refs = node.putArray("referenceTypes");
            for (SchemaAttribute.ReferenceType ref : attribute.getReferenceTypes()) {
                refs.add(ref.getName());
            }
        }
        if (!attribute.getSubAttributes().isEmpty()) {
            ArrayNode subs = node.putArray("subAttributes");
            for (SchemaAttribute sub : attribute.getSubAttributes()) {
                subs.add(attributeToJson(sub));
            }
        }
        return node;
    }

    private ObjectNode resourceTypeToJson(ResourceType type) throws SCIMException {
        ObjectNode root = NODES.objectNode();
        root.set("schemas", stringArray(List.of(RESOURCE_TYPE_URN)));
        // The resource type URN is passed to getId, and its result is written only when non-null.
        putText(root, "id", type.getId(RESOURCE_TYPE_URN));
        putText(root, "name", type.getName());
        putText(root, "endpoint", type.getEndpoint());
        putText(root, "description", type.getDescription());
        putText(root, "schema", type.getSchema());
        // "schemaExtensions" is omitted when there are none, and each entry always carries
        // "required".
        if (!type.getSchemaExtensions().isEmpty()) {
            ArrayNode extensions = root.putArray("schemaExtensions");
            for (ResourceType.SchemaExtension extension : type.getSchemaExtensions()) {
                ObjectNode node = extensions.addObject();
                putText(node, "schema", extension.getSchema());
                node.put("required", extension.isRequired());
            }
        }
        JsonNode meta = valueToJson(type.getMeta());
        if (meta != null) {
            root.set("meta", meta);
        }
        return root;
    }

    /**
     * Unlike objectToJson, only null is left out here, so an empty string is still written.
     */
    private static void putText(ObjectNode node, String name, String value) {
        if (value != null) {
            node.put(name, value);
        }
    }

    /**
     * Order and duplicates are kept as given.
     */
    private static ArrayNode stringArray(List<String> values) {
        ArrayNode array = NODES.arrayNode();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * Formats a date as an RFC 3339 dateTime in UTC with milliseconds.
     */
    static String formatDate(Date date) {
        // getTime, not toInstant, because java.sql.Date does not support toInstant.
        return DATE_FORMATTER.format(Instant.ofEpochMilli(date.getTime()));
    }

    /**
     * With WRITE_DATES_AS_TIMESTAMPS off, dates inside maps and beans use the UTC pattern set
     * below instead of epoch numbers. With FAIL_ON_EMPTY_BEANS off, a bean with no properties
     * becomes {} instead of an error, and that {} is kept because only values left empty before
     * reaching the mapper are dropped.
     */
    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(format);
        mapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL,
                JsonInclude.Include.NON_NULL));
        return mapper;
    }
}
