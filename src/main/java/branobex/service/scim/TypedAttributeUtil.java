/*
 * Converts attribute values between stored typed form and SCIM values using type strings of the
 * form "application/<subtype>". putType records the type of a Java value under the "type" key, and
 * toType renders XML objects as XML strings. fromString parses a string back according to its
 * subtype: XML through XMLObjectFactory, "+json" subtypes by building the named class and calling
 * its fromMap, and date, boolean and other simple types through converters. Invalid input raises
 * SCIMBadRequestException with INVALID_VALUE, and scimContext is needed only for XML parsing.
 */
package branobex.service.scim;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Field;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SCIMTypeConverter;
import branobex.tools.GeneralException;
import branobex.tools.JsonHelper;
import branobex.tools.Reflection;
import branobex.tools.Util;
import branobex.tools.xml.AbstractXmlObject;
import branobex.tools.xml.XMLObjectFactory;

/**
 * Utility class to get the value of the typed IdentityAttributes, IdentitySnapshotAttributes,
 * ApplicationAttributes and LinkAttributes
 *
 * For each typed attribute, the type is stored along side the actual value in the database:
 *
 * <IdentityAttribute name="identityAttribute.type" value="application/xml"/>
 *
 *
 */
class TypedAttributeUtil {
    ////////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ////////////////////////////////////////////////////////////////////////////
    private static final Log log = LogFactory.getLog(TypedAttributeUtil.class);
    /**
     * Instance method that fromJsonString calls on "+json" classes; it must be public and take a
     * single Map.
     */
    private static final String METHOD_NAME = "fromMap";
    /**
     * The scim context.
     */
    private ServerContext scimContext;

    /**
     * The sub types.
     */
    static final String SUB_TYPE_STRING="string";
    /**
     * Subtypes are compared after fromString strips the "application/" prefix from a type.
     */
    static final String SUB_TYPE_XML="xml";
    static final String SUB_TYPE_INT="int";
    static final String SUB_TYPE_BOOLEAN="boolean";
    static final String SUB_TYPE_LONG="long";
    static final String SUB_TYPE_DATE="date";


    /**
     * The key of the type entry.
     */
    static final String TYPE="type";


    /** The application prefix of the type */
    static final String APP="application";


    /** The type for xml */
    static final String TYPE_XML= APP + "/" + SUB_TYPE_XML;

    /** The type for int */
    static final String TYPE_INT=APP+"/"+SUB_TYPE_INT;

    /** The type for boolean */
    static final String TYPE_BOOLEAN=APP+"/"+SUB_TYPE_BOOLEAN;

    /** The type for long */
    static final String TYPE_LONG=APP+"/"+SUB_TYPE_LONG;

    /** The type for date */
    static final String TYPE_DATE=APP+"/"+SUB_TYPE_DATE;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for creating a typed ao.
     *
     * @param scimContext The scim context.
     */
    TypedAttributeUtil(ServerContext scimContext) {
        // Its getContext() result is passed to the XML parser.
        this.scimContext = scimContext;
    }
    ////////////////////////////////////////////////////////////////////////////
    //
    // Utility Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Append the type to the map.
     *
     * @param map The map containing the 'value' of the attribute
     * @param value The object.
     */
    void putType(Map<String,String> map, Object value) {
        // Strings and any other classes add no type entry, and fromString treats a null type as a
        // plain string.
        if ( value instanceof AbstractXmlObject ) {
            map.put(TYPE, TYPE_XML);
        } else if ( value instanceof Integer ) {
            map.put(TYPE, TYPE_INT);
        } else if ( value instanceof Boolean ) {
            map.put(TYPE, TYPE_BOOLEAN);
        } else if ( value instanceof Long ) {
            map.put(TYPE, TYPE_LONG);
        } else if ( value instanceof Date ) {
            map.put(TYPE, TYPE_DATE);
        }
    }

    /**
     * Converts the value for the given type; xml objects are rendered as xml strings.
     */
    Object toType(String key, String type, Object value) throws SCIMException {
        // If toXml fails, only a warning is logged and the object goes on to fromString, which
        // returns non-string values unchanged.
        if ((TYPE_XML.equals(type)) && value instanceof AbstractXmlObject) {
            try {
                return ((AbstractXmlObject)value).toXml(false);
            } catch (GeneralException e) {
                log.warn("Unable to get xml of the object: " + value, e);
            }
        }

        // A null value stays null; for example, type "application/int" with "42" is sent to the
        // simple-type converter with subtype "int".
        return value != null ? fromString(key, type, value) : null;
    }

    Object fromString(Map<?, ?> map, String key, String type) throws SCIMException {

        // The raw value sits under the map's "value" key.
        Object result = Util.get(map,"value");

        return fromString(key, type, result);
    }

    Object fromString(String key, String type, Object defaultValue) throws SCIMException {

        Object result = defaultValue;


        // strip the "application/" prefix
        String subType = type==null ? SUB_TYPE_STRING : type.substring(APP.length() + 1);
        if (log.isDebugEnabled()) {
            log.debug("type: " + type);
            log.debug("subType: " + subType );
        }
        // Only String values with a non-string subtype are converted; everything else is returned
        // as given. For example, "application/xml" loses its first 12 characters and becomes
        // "xml".
        if (!SUB_TYPE_STRING.equals(subType) && (result instanceof String)) {
            String valueString = (String)result;
            if (SUB_TYPE_XML.equals(subType)) {
                // A null parse result is treated as invalid XML and reported as a bad request.
                result = XMLObjectFactory.getInstance().parseXml(scimContext.getContext(), valueString, false);
                if (result == null) {
                    throw new SCIMBadRequestException("XML is not valid for key: " + key, ErrorResponse.ScimType.INVALID_VALUE);
                }
            }
            else if (subType.endsWith("+json")) {
                // For example, subtype "pkg.Thing+json" builds a pkg.Thing from the JSON string.
                result = fromJsonString(subType, valueString);
            }
            else if ( ((SUB_TYPE_BOOLEAN.equals(subType)) &&
                    ((!"true".equalsIgnoreCase(valueString)) && (!"false".equalsIgnoreCase(valueString)))) ) {
                // Only "true" or "false", in any letter case, are accepted; a valid boolean string
                // skips this branch and falls through to the simple-type converter at the end.
                throw new SCIMBadRequestException(valueString + " is not a valid boolean value for key: " + key, ErrorResponse.ScimType.INVALID_VALUE);

            } else if (SUB_TYPE_DATE.equals(subType)) {
                try {
                    // An IllegalArgumentException from the date converter becomes a bad request.
                    result = SCIMTypeConverter.convertToDate(valueString);
                } catch(IllegalArgumentException e) {
                    throw new SCIMBadRequestException(valueString + " is not a valid date value for key: " + key, ErrorResponse.ScimType.INVALID_VALUE);
                }

            } else {
                try {
                    // int, long, valid boolean and any other subtypes are converted in the GMT
                    // time zone; any exception becomes a bad request.
                    result = Field.convertSimpleTypeValue(subType, result, TimeZone.getTimeZone("GMT"));
                } catch(Exception e) {
                    throw new SCIMBadRequestException(valueString + " is not a valid value for key: " + key, ErrorResponse.ScimType.INVALID_VALUE);
                }
            }
        }

        return result;
    }

    Object fromJsonString(String subType, String jsonString) throws SCIMException {

        Object result = null;

        // Drops the five-character "+json" suffix to get the class name.
        String className = subType.substring(0, subType.length() - 5);

        try {
            // only classes that can populate themselves from a map are created
            Class<?> type = Class.forName(className, false, TypedAttributeUtil.class.getClassLoader());
            Method fromMap = type.getMethod(METHOD_NAME, Map.class);
            // A static fromMap is rejected the same way as a missing one, so both produce the
            // bad-request error below.
            if (Modifier.isStatic(fromMap.getModifiers())) {
                throw new NoSuchMethodException(METHOD_NAME);
            }

            // If no instance can be created, the result stays null and null is returned.
            Object inst = Reflection.newInstance(className);

            if (inst != null) {
                // The JSON text is parsed into a Map and handed to the instance's fromMap.
                Object valueMap =  JsonHelper.fromJson(Map.class, jsonString);
                Reflection.invoke(fromMap, inst, valueMap);
                result = inst;
            }
        } catch(NoSuchMethodException e) {
            throw new SCIMBadRequestException("could not find the method \""+METHOD_NAME+"\" on class \""+className+"\"", ErrorResponse.ScimType.INVALID_VALUE);

        } catch(ClassNotFoundException e) {
            // A class that cannot be found gives a plain SCIMException rather than a bad request,
            // and other GeneralExceptions are wrapped as they are.
            throw new SCIMException("could not find the class \""+className+"\"");

        } catch(GeneralException e) {
            throw new SCIMException(e);
        }

        return result;
    }

}
