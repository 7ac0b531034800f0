package branobex.service.scim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.EntityTag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.BranoBexContext;
import branobex.object.AuditEvent;
import branobex.object.Configuration;
import branobex.object.BranoBexObject;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.scim.common.Schema;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.server.Auditor;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Miscellaneous helper functions used in the SCIM implementation.
 */
public class SCIMUtil {

    private static final Log log = LogFactory.getLog(SCIMUtil.class);

    public static final String URN_PREFIX_APPLICATION_SCHEMA   = "urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:";

    public static final String SORTER_DIRECTION_ASC = "ascending";
    public static final String SORTER_DIRECTION_DESC = "descending";

    /**
     * Object version is the number of milliseconds since Jan 1 1970 that the
     * version of the object was modified
     */
    public static String getETagString(BranoBexObject object) {
        // With no object, hasNewContent compares the client version against null and so reports
        // new content.
        if (object == null) {
            //no object found so ETag doesn't exist
            return null;
        }
        long time;
        //if the object was modified use that for the object version, otherwise use when it was created

        if (object.getModified() != null) {
            // The modified time wins; when it is null, created must be set or this throws.
            time = object.getModified().getTime();
        } else {
            time = object.getCreated().getTime();
        }
        //generate the weak ETag string for the object
        EntityTag etag = new EntityTag(String.valueOf(time), true);
        return etag.toString();

    }

    /**
     * Returns true if the ETag of the object differs from the version supplied
     * by the client.  If the version argument is null or empty, defaultValue
     * will be returned.
     */
    public static boolean hasNewContent(BranoBexObject object, String version, boolean defaultValue) {

        // An absent or empty client version leaves the decision to the caller's default.
        if (Util.isNullOrEmpty(version)) {
            //no ETag provided so just go ahead
            return defaultValue;
        }

        String etag = getETagString(object);

        // This is an exact string comparison, so the client must send back the full weak form,
        // W/"...".
        if (Util.nullSafeEq(version, etag)) {
            //the ETag from the server is the same as the one sent by the client
            return false;
        } else {
            //the ETag from the server is different than the one sent by the client.
            return true;
        }
    }


    /**
     * Returns the maximum number of search results that a scim query can return. This is set via the 'scimSearchMaxResults' property
     * within the system configuration. If there is no system configuration then default to 1000.
     * @param spContext The BranoBex context
     * @return The maximum number of search results that can be returned
     * 
     * @throws GeneralException
     */
    public static int getSearchMaxResults(BranoBexContext spContext) throws GeneralException {
        Configuration sysConfig = spContext.getConfiguration();
        // The 1000 default applies only when no system configuration exists; otherwise the
        // configured value is returned as read.
        int maxResults = 1000;

        if (sysConfig != null) {
            maxResults = sysConfig.getInt("scimSearchMaxResults");
        }

        return maxResults;
    }

    /**
     * Returns the 'scimTriggerSnapshots' system configuration setting, true by default.
     */
    public static boolean isTriggerSnapshotsEnabled(BranoBexContext spContext) throws GeneralException {
        Configuration sysConfig = spContext.getConfiguration();
        boolean triggerSnapshots = true;
        if (sysConfig != null) {
            // Defaults to true both when there is no configuration and when the key is absent.
            triggerSnapshots = sysConfig.getBoolean("scimTriggerSnapshots", true);
        }
        return triggerSnapshots;
    }

    /**
     * Retrieve schema attribute based on urn
     * @param urn                               Name of the attribute
     * @param resourceType                      Resource type used when the urn has no schema
     * @param context                           Server context
     * @return SchemaAttribute       Schema attribute requested
     */
    static public SchemaAttribute getSchemaAttribute(String urn, String resourceType, ServerContext context) throws SCIMException {

        // Everything before the last colon is the schema id: "urn:x:User:name.givenName" gives
        // schema "urn:x:User" and path [name, givenName].
        String schemaId = getSchemaId(urn);

        // Without a schema prefix the attribute is resolved against the resource type's own
        // schema.
        if (Util.isNullOrEmpty(schemaId)) {
            ResourceType type = context.getResourceType(resourceType);
            schemaId = type.getSchema();
        }

        List<String> attributePath = getAttributePath(urn);
        Schema schema = context.getSchema(schemaId);
        if (schema == null) {
            throw new SCIMBadRequestException("Invalid urn:" + urn, ErrorResponse.ScimType.INVALID_VALUE);
        }

        Iterator<String> it = attributePath.iterator();
        SchemaAttribute target = null;

        // The first path segment is looked up among root attributes, where "meta" is allowed;
        // later segments search only the sub-attributes of the previous match.
        if (it.hasNext()) {
            String attrName = it.next();
            List<SchemaAttribute> attributes = schema.getAttributes();
            target = findSchemaAttribute(true, attrName, attributes);
        }

        while (it.hasNext() && (target != null)) {
            String attrName = it.next();
            List<SchemaAttribute> subAttributes = target.getSubAttributes();
            target = findSchemaAttribute(false, attrName, subAttributes);
        }

        // Segments left over mean a lookup failed before the last segment, so the path is unknown
        // and null is returned.
        if (it.hasNext()) {
            return null;
        }

        return target;
    }

    public static SchemaAttribute findSchemaAttribute(boolean isRoot, String attributeName, List<SchemaAttribute> attributes) {
        // A new "meta" definition is built on every call, so callers never share or mutate one
        // instance.
        if (isRoot && "meta".equals(attributeName)) {
            // this is special, we don't have schema for "meta" and it only exists at the top level
            return generateMeta();
        }

        for (SchemaAttribute attr : Util.safeIterable(attributes)) {
            // Names match exactly, so the match is case-sensitive.
            if (Util.nullSafeEq(attr.getName(), attributeName)) {
                return attr;
            }
        }

        return null;
    }

    static public String getSchemaId(String path) throws SCIMException {
        if (Util.isNullOrEmpty(path)) {
            throw new SCIMBadRequestException("Invalid null attribute notation.", ErrorResponse.ScimType.INVALID_VALUE);
        }

        int lastIndex = path.lastIndexOf(COLON);
        // A colon at index 0 counts as no schema. getAttributePath uses the same rule, so both
        // halves of a path always agree.
        if (lastIndex <= 0) {
            return null;
        }

        return path.substring(0, lastIndex);
    }

    static public List<String> getAttributePath(String path) throws SCIMException {
        if (Util.isNullOrEmpty(path)) {
            throw new SCIMBadRequestException("Invalid null attribute notation.", ErrorResponse.ScimType.INVALID_VALUE);
        }

        int lastIndex = path.lastIndexOf(COLON);
        String attributePath = (lastIndex <= 0) ? path : path.substring(lastIndex+1);

        // split takes a regex, hence the escaped dot; "a..b" yields ["a", "", "b"].
        String[] pathArray = attributePath.split("\\.");
        return Util.arrayToList(pathArray);
    }

    static private final String COLON = ":";

    static public String buildSchemaAttributeName(String schemaURN, String attributeName) {
        return new StringBuilder(schemaURN).append(COLON).append(attributeName).toString();
    }

    /**
     * Returns true if a sort order is ascending order.
     * @param sortOrder  "ascending" or "descending", case insensitive
     * @return  true if ascending order
     */
    static public boolean isAscending(String sortOrder) {
        // Any value other than "descending", in any case and including null, counts as ascending.
        return  !Util.nullSafeCaseInsensitiveEq(sortOrder, SORTER_DIRECTION_DESC);
    }

    /**
     * Returns true if an AttributeMapping represents a SCIM User reference.
     *
     * The user reference is a complex sub-object that must have a sub-attribute called "$ref"
     * with a value of "Users".  Otherwise it's not for a User.
     */
    static public boolean isUserReference(AttributeMapping mapping) {
        if (mapping == null) {
            return false;
        }

        AttributeMapping ref = mapping.getChildAttributeMapping("$ref");
        // Only the exact value "Users" marks a user reference.
        if (ref != null && "Users".equals(ref.getValue())) {
            return true;
        }

        return false;
    }

    /**
     * Audits the scimAction performed
     *
     * @param context ServerContext
     * @param auditAction String action
     * @param resource  resource being updated
     * @param target The item being targeted by the audit
     */
    static public void audit(ServerContext context, String auditAction,  AuditEvent.SCIMResource resource, String target) {
        // Committing here commits the whole context transaction, not just the audit event. A
        // failed commit is logged and ignored so the response still goes out.
        if (Auditor.isEnabled(auditAction, resource)) {
            AuditEvent event = new AuditEvent();
            event.setInterface(resource.toString());
            event.setAction(auditAction);
            event.setTarget(target);
            Auditor.log(event);
            try {
                context.getContext().commitTransaction();
            } catch (GeneralException e) {
                //Auditing should not stop a response so log the error and continue on as if nothing happened
                log.error("Exception occurred auditing", e);
            }
        }
    }

    /*
     * Returns schema URN client needs to use to refer to the named application in a SCIM-Application bundle.
     */
    public static String generateApplicationSchemaURN(String appName) {
        // With no object type given, the URN defaults to "account".
        return generateApplicationSchemaURN(appName, "account");
    }

    /*
    * Returns schema URN client needs to use to refer to the named application in a SCIM-Application bundle for the requested objectType.
    */
    public static String generateApplicationSchemaURN(String appName, String objectType) {
        // Example: app "HR" gives the prefix followed by "HR:account". ServerContext splits at the
        // last colon, so an app name that contains ':' still resolves.
        return URN_PREFIX_APPLICATION_SCHEMA + appName + ":" + objectType;
    }


    public static SchemaAttribute generateMeta() {
        SchemaAttribute meta = new SchemaAttribute();
        meta.setName("meta");
        meta.setType(SchemaAttribute.Type.COMPLEX);
        List<SchemaAttribute> subs = new ArrayList<>();
        meta.setSubAttributes(subs);

        SchemaAttribute resourceType = new SchemaAttribute();
        resourceType.setName("resourceType");
        resourceType.setType(SchemaAttribute.Type.STRING);
        subs.add(resourceType);

        SchemaAttribute create = new SchemaAttribute();
        create.setName("created");
        create.setType(SchemaAttribute.Type.DATE_TIME);
        subs.add(create);

        SchemaAttribute modify = new SchemaAttribute();
        modify.setName("lastModified");
        modify.setType(SchemaAttribute.Type.DATE_TIME);
        subs.add(modify);

        SchemaAttribute location = new SchemaAttribute();
        location.setName("location");
        location.setType(SchemaAttribute.Type.STRING);
        subs.add(location);

        SchemaAttribute version = new SchemaAttribute();
        version.setName("version");
        version.setType(SchemaAttribute.Type.STRING);
        subs.add(version);

        return meta;
    }
}
