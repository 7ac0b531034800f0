/*
 * Holds the state for handling one SCIM request (the BranoBex context, the user context and a
 * builder for the service's base URI) and supplies the schemas and resource types the inherited
 * SCIM context serves. Response URLs are made by copying the base builder and appending path
 * segments. Schemas come from two sources. Fixed schemas are read from a JSON classpath resource
 * while the schema map is initialised, with dynamic attributes appended for five known object
 * types. Schemas under the application URN prefix are built from the named Application on every
 * request and never enter the map.
 */
package branobex.service.scim;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.BranoBexContext;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Bundle;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.scim.common.AbstractSCIMContext;
import branobex.scim.common.JSONReader;
import branobex.scim.common.ListResponse;
import branobex.scim.common.Metadata;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.scim.common.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Util;
import branobex.web.UserContext;

/**
 * Houses the context for SCIM request processing: the BranoBex context,
 * the user context and the base URI of the SCIM service.
 */
public class ServerContext extends AbstractSCIMContext implements LocationContext {
    private static final Log log = LogFactory.getLog(ServerContext.class);

    /**
     * Builder for the base URI of the SCIM service
     */
    protected UriBuilder baseBuilder = null;

    /**
     * BranoBex Context of entire SCIM request processing
     */
    protected BranoBexContext context = null;

    /**
     * User Context of the request
     */
    protected UserContext userContext = null;

    /**
     * If true target objects are looked up by their name.
     */
    protected boolean _lookupByName = false;

    /////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    /////////////////////////////////////////////////////////////////////////////

    public ServerContext() {
    }

    /**
     * Goes through the setters, so a null base builder is dropped and the field stays null; both
     * URL methods handle that case.
     */
    public ServerContext(BranoBexContext context, UserContext userContext, UriBuilder baseBuilder) {
        setContext(context);
        setUserContext(userContext);
        setBaseUriBuilder(baseBuilder);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // LocationContext implementation
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Return the root URL for the SCIM service.
     *
     * @return The root URL for the SCIM service.
     */
    @Override
    public String getRootURL() {
        // With no base builder the root URL is the empty string, never null.
        return (null != baseBuilder) ? baseBuilder.build().toString() : "";
    }

    /**
     * Return a sub-path URL for the SCIM service.
     *
     * @param pathArgs The path arguments to append to the base resource path.
     *
     * @return A sub-path URL for the SCIM service.
     */
    @Override
    public String getSubPathURL(String... pathArgs) {
        // The copy matters because UriBuilder.path changes the builder it is called on. Without
        // it, every call would add its segments to the shared base, and later URLs would carry
        // segments left over from earlier calls.
        UriBuilder builder = (null == baseBuilder) ? null : baseBuilder.clone();
        if (null == builder) {
            builder = UriBuilder.fromPath("");
        }
        // A null varargs array adds no segments, so the result equals the base URL. For example,
        // base path "/scim/v2" with arguments "Users" and "42" gives "/scim/v2/Users/42".
        if (null != pathArgs) {
            for (String arg : pathArgs) {
                builder = builder.path(arg);
            }
        }
        return builder.build().toString();
    }

    public ListResponse<Schema> getSchemas() throws SCIMException {
        ListResponse<Schema> result = new ListResponse<Schema>();
        // Builds a ListResponse from every value in the inherited schema map, in the map's
        // iteration order. Application schemas are never stored there, so they are not listed.
        Map<String, Schema> map = getSchemaMap();
        for (Schema schema : map.values()) {
            result.addResource(schema);
        }
        // The total equals the number of resources added, since the list is not paged.
        result.setTotalResults(map.size());
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    /////////////////////////////////////////////////////////////////////////////

    public BranoBexContext getContext() {
        return this.context;
    }

    public UserContext getUserContext() {
        return this.userContext;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Protected methods
    //
    /////////////////////////////////////////////////////////////////////////////

    protected void setBaseUriBuilder(UriBuilder baseBuilder) {
        // Null is ignored, so once a builder is set, a later call cannot clear it.
        if (null != baseBuilder) {
            this.baseBuilder = baseBuilder;
        }
    }

    protected void setContext(BranoBexContext context) {
        this.context = context;
    }

    protected void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    protected void initResourceTypeMap() throws SCIMException {
        // The parent's map is set up first. Each resource type from ResourceTypeBuilder is then
        // put under the id read with the core ResourceType URN, replacing any entry with the same
        // key.
        super.initResourceTypeMap();

        ListResponse<ResourceType> resourceTypes = ResourceTypeBuilder.getResponse(this);
        for (ResourceType resourceType : resourceTypes.getResources()) {
            String key = resourceType.getId("urn:ietf:params:scim:schemas:core:2.0:ResourceType");
            super.getResourceTypeMap().put(key, resourceType);
        }
    }

    public List<ResourceType> getResourceTypes() throws SCIMException {
        Map<String, ResourceType> map = getResourceTypeMap();
        // Reaching here with a null map means the map was not built before this call.
        if (null == map)
            throw new SCIMException("Resource type map should already have been built");

        // Returns a new list, so callers who change it do not change the map.
        return new ArrayList<ResourceType>(map.values());
    }

    @Override
    public Schema getSchema(String schemaId) throws SCIMException {
        Schema result;
        // Rejects a null id before the prefix test would dereference it.
        if (schemaId == null) throw new NullPointerException("schemaId is null");

        // Application schemas are built on demand from the application
        if (schemaId.startsWith(SCIMUtil.URN_PREFIX_APPLICATION_SCHEMA)) {
            // This branch reports an unknown id by throwing SCIMObjectNotFoundException rather
            // than returning null.
            result = buildDynamicApplicationSchema(schemaId);
        } else {
            // Normal case
            result = super.getSchema(schemaId);
        }

        return result;
    }


    private Schema buildDynamicApplicationSchema(String schemaId) throws SCIMException
    {
        // The suffix is split at its last colon. For example, the prefix followed by
        // "HR:Sys:group" gives appName "HR:Sys" and objectType "group", so an application name may
        // contain colons but an object type cannot. A suffix with no colon is reported as not
        // found.
        String appSchemaId = schemaId.substring(SCIMUtil.URN_PREFIX_APPLICATION_SCHEMA.length());
        int colonIndex = appSchemaId.lastIndexOf(":");
        if (-1 == colonIndex) {
            throw new SCIMObjectNotFoundException("Schema " + schemaId + " not found.");
        }

        String appName = appSchemaId.substring(0, colonIndex);
        String objectType = appSchemaId.substring(colonIndex+1);
        branobex.object.Schema appSchema = null;
        
        // Any GeneralException from the lookup is reported as the same not-found error, and its
        // cause is not kept.
        try {
            Application app = context.getObjectByName(Application.class, appName);
            
            if (app != null) {
                appSchema = app.getSchema(objectType);
            }
        } catch (GeneralException e) {
            throw new SCIMObjectNotFoundException("Schema " + schemaId + " not found.");
        }

        // Covers both a missing application and an application that has no schema for this object
        // type.
        if (appSchema == null) {
            throw new SCIMObjectNotFoundException("Schema " + schemaId + " not found.");
        }

        Schema scimSchema = new Schema();
        // The id is the full URN that was requested; the name and description come from the
        // application schema.
        scimSchema.setId(schemaId);
        scimSchema.setName(appSchema.getName());
        scimSchema.setDescription(appSchema.getDescription());

        Metadata meta = new Metadata();
        meta.setResourceType("Schema");
        // The metadata is stored under the core Schema URN with resource type "Schema".
        scimSchema.setMeta("urn:ietf:params:scim:schemas:core:2.0:Schema", meta);

        DynamicSchemaBuilder builder = new DynamicSchemaBuilder();
        List<AttributeDefinition> appSchemaAttrList = appSchema.getAttributes();
        // A null attribute list goes through safeIterable, giving a schema with no attributes;
        // each definition is converted by DynamicSchemaBuilder.
        for(AttributeDefinition attr : Util.safeIterable(appSchemaAttrList)) {
            builder.buildSchemaAttribute(scimSchema, attr);
        }

        return scimSchema;
    }

    @Override
    protected void initSchemaMap() throws Exception {
        // Read the fixed schemas and append the dynamic attributes of the matching object types
        super.initSchemaMap();
        // Runs after the parent's initialisation, so the fixed schemas put below replace any
        // parent entry with the same id.
        ListResponse<Schema> schemas = readFixedSchemas();

        // If the resource yields no schemas, the map keeps only what the parent put in it.
        if (null != schemas && !Util.isEmpty(schemas.getResources())) {

            DynamicSchemaBuilder builder = new DynamicSchemaBuilder();
            for (Schema schema : schemas.getResources()) {
                // The User, Application, Account, Entitlement and Role schemas get dynamic
                // attributes from Identity, Application, Link, ManagedAttribute and Bundle. Every
                // fixed schema, matched or not, is then stored by its id.
                if (schema.getId().equals("urn:ietf:params:scim:schemas:branobex:1.0:User")) {
                    builder.appendDynamicSchema(schema, Identity.class);
                } else if (schema.getId().equals("urn:ietf:params:scim:schemas:branobex:1.0:Application")) {
                    builder.appendDynamicSchema(schema, Application.class);
                } else if (schema.getId().equals("urn:ietf:params:scim:schemas:branobex:1.0:Account")) {
                    builder.appendDynamicSchema(schema, Link.class);
                } else if (schema.getId().equals("urn:ietf:params:scim:schemas:branobex:1.0:Entitlement")) {
                    builder.appendDynamicSchema(schema, ManagedAttribute.class);
                } else if (schema.getId().equals("urn:ietf:params:scim:schemas:branobex:1.0:Role")) {
                    builder.appendDynamicSchema(schema, Bundle.class);
                }

                super.getSchemaMap().put(schema.getId(), schema);
            }
        }
    }

    protected ListResponse<Schema> readFixedSchemas() throws IOException, SCIMException {
        ListResponse<Schema> scimObj = new ListResponse<Schema>() {};

        ClassLoader loader = getClass().getClassLoader();
        // getClassLoader returns null for a class loaded by the bootstrap loader, so the system
        // loader is used instead.
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
            if (loader == null) throw new NullPointerException("ClassLoader was null");
        }

        // getResourceAsStream returns null if the resource is missing; the null check in finally
        // exists for that case.
        InputStream is = loader.getResourceAsStream("branobex/service/scim/scimFixedServerSchemas.json");

        try {
            // Parsing uses a separate, empty context instead of this one, whose schema map is
            // still being built when this is called from initSchemaMap.
            JSONReader reader = new JSONReader(new AbstractSCIMContext() {});
            reader.fromInputStream(is, scimObj, "ListResponse");
        } finally {
            // The stream is closed whether or not parsing throws.
            if (null != is) is.close();
        }

        return scimObj;
    }

    /**
     * Returns true if target objects should be looked up by their name.
     */
    public boolean shouldLookupByName() {
        return this._lookupByName;
    }

    /**
     * Sets the name-lookup flag, which defaults to false; shouldLookupByName returns it as given.
     */
    public void setLookupByName(boolean b) {
        this._lookupByName = b;
    }
}
