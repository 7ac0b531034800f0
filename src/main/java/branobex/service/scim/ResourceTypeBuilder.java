/*
 * Builds the SCIM ResourceType descriptions this server publishes, either as a full list or one at
 * a time by name. Each resource type is described by a blueprint object that supplies its name,
 * endpoint, core schema URN, static extension URNs and backing object class. buildResourceType
 * turns one blueprint into a ResourceType in a fixed order: basic fields, then required
 * extensions, then the blueprint's customize hook, then metadata. The shared static blueprints
 * list fixes the order of the list response and decides which blueprint wins in the first-match
 * lookups by name and by extended-attribute URN.
 */
package branobex.service.scim;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import branobex.api.BranoBexContext;
import branobex.object.Alert;
import branobex.object.Application;
import branobex.object.Bundle;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.object.ObjectConfig;
import branobex.object.PolicyViolation;
import branobex.object.QueryOptions;
import branobex.object.TaskResult;
import branobex.object.Workflow;
import branobex.scim.common.ListResponse;
import branobex.scim.common.Metadata;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class ResourceTypeBuilder {

    /**
     * Each resource type has a constant group of name, endpoint and schema URN; the name is
     * matched case-insensitively by getResponse(svrCtx, name) and also forms the last segment of
     * each ResourceType's meta location.
     */
    public static final String RESOURCE_TYPE_USER = "User";
    public static final String RESOURCE_TYPE_USER_ENDPOINT = "/Users";
    public static final String RESOURCE_TYPE_USER_CORE_SCHEMA = "urn:ietf:params:scim:schemas:core:2.0:User";

    /**
     * These two URNs are the User's extensions, and buildResourceType marks both as required.
     */
    public static final String RESOURCE_TYPE_USER_ENTERPRISE_SCHEMA = "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User";
    public static final String RESOURCE_TYPE_USER_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:User";

    /**
     * Sub-path passed to getSubPathURL together with a blueprint name to build the meta location
     * of each ResourceType.
     */
    public static final String RESOURCE_TYPES_PATH = "ResourceTypes";

    public static final String RESOURCE_TYPE_APPLICATION = "Application";
    public static final String RESOURCE_TYPE_APPLICATION_ENDPOINT = "/Applications";
    public static final String RESOURCE_TYPE_APPLICATION_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Application";

    public static final String RESOURCE_TYPE_ACCOUNT = "Account";
    public static final String RESOURCE_TYPE_ACCOUNT_ENDPOINT = "/Accounts";
    public static final String RESOURCE_TYPE_ACCOUNT_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Account";

    public static final String RESOURCE_TYPE_ENTITLEMENT = "Entitlement";
    public static final String RESOURCE_TYPE_ENTITLEMENT_ENDPOINT = "/Entitlements";
    public static final String RESOURCE_TYPE_ENTITLEMENT_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Entitlement";

    public static final String RESOURCE_TYPE_ROLE = "Role";
    public static final String RESOURCE_TYPE_ROLE_ENDPOINT = "/Roles";
    public static final String RESOURCE_TYPE_ROLE_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Role";

    public static final String RESOURCE_TYPE_WORKFLOW = "Workflow";
    public static final String RESOURCE_TYPE_WORKFLOW_ENDPOINT = "/Workflows";
    public static final String RESOURCE_TYPE_WORKFLOW_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Workflow";

    public static final String RESOURCE_TYPE_TASK_RESULT = "TaskResult";
    public static final String RESOURCE_TYPE_TASK_RESULT_ENDPOINT = "/TaskResults";
    public static final String RESOURCE_TYPE_TASK_RESULT_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:TaskResult";

    public static final String RESOURCE_TYPE_OBJECT_CONFIG = "ObjectConfig";
    public static final String RESOURCE_TYPE_OBJECT_CONFIG_ENDPOINT = "/ObjectConfig";
    public static final String RESOURCE_TYPE_OBJECT_CONFIG_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:ObjectConfig";

    /**
     * LaunchedWorkflow has its own name and endpoint, but its blueprint uses the TaskResult URN as
     * core schema and adds this URN only as an extension.
     */
    public static final String RESOURCE_TYPE_LAUNCHED_WORKFLOW = "LaunchedWorkflow";
    public static final String RESOURCE_TYPE_LAUNCHED_WORKFLOW_ENDPOINT = "/LaunchedWorkflows";
    public static final String RESOURCE_TYPE_LAUNCHED_WORKFLOW_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:LaunchedWorkflow";

    public static final String RESOURCE_TYPE_POLICY_VIOLATION = "PolicyViolation";
    public static final String RESOURCE_TYPE_POLICY_VIOLATION_ENDPOINT = "/PolicyViolations";
    public static final String RESOURCE_TYPE_POLICY_VIOLATION_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:PolicyViolation";

    /**
     * Checked violations have their own name, endpoint and URN but are backed by the same
     * PolicyViolation class as the plain violations.
     */
    public static final String RESOURCE_TYPE_CHECKED_POLICY_VIOLATION = "CheckedPolicyViolation";
    public static final String RESOURCE_TYPE_CHECKED_POLICY_VIOLATION_ENDPOINT = "/CheckedPolicyViolations";
    public static final String RESOURCE_TYPE_CHECKED_POLICY_VIOLATION_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:CheckedPolicyViolation";

    public static final String RESOURCE_TYPE_ALERT = "Alert";
    public static final String RESOURCE_TYPE_ALERT_ENDPOINT = "/Alerts";
    public static final String RESOURCE_TYPE_ALERT_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Alert";
    /**
     * Not a resource type of its own; AlertBlueprint lists it as a required extension of Alert.
     */
    public static final String RESOURCE_TYPE_ALERT_INPUT_BRANOBEX_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:AlertInput";

    /**
     * A declarative class representing a resource type processor that will generate 
     * a resource type from the implementer's descriptions.  Details of the
     * definition are implementer specific
     */
    interface ResourceTypeBlueprint {
        /**
         * The resource type's name (e.g. Application) (required)
         * @return the name
         */
        String name(); 
        
        /**
         * The resource type's core schema urn (e.g. urn:...:2.0:Application) (required)
         * @return the urn
         */
        String urn(); 
        
        /**
         * The resource type's endpoint (e.g. /Applications) (required)
         * @return the endpoint
         */
        String endpoint(); 
        
        /**
         * The resource type's list of schema extensions, referenced by ID
         * @return the extensions
         */
        List<String> extensions();
        
        /**
         * A description of the resource type (required)
         * @return the description
         */
        String description(); 
        
        /**
         * The backing class of a particular resource type.  This is used to 
         * find the extended attributes
         * @return the class
         */
        Class<?> clazz(); 
        
        /**
         * The URN for the extended schema this resourceType expects to have as a child
         * @return the urn
         */
        String extendedAttributeUrn();
        
        /**
         * Called after the blueprint creates the ResourceType. 
         * 
         * @param svrCtx    The SCIM server context
         * @param rt        The ResourceType
         */
        void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException;
    }

    // Some simple concrete declaritive implementations of ResourceTypeBlueprint
    protected static class UserBlueprint implements ResourceTypeBlueprint {

        /**
         * The User type uses the IETF core schema as its main schema, unlike the other types,
         * which use a BranoBex URN.
         */
        public String name() { return RESOURCE_TYPE_USER; }
        public String urn() { return RESOURCE_TYPE_USER_CORE_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_USER_ENDPOINT; }
        /**
         * Arrays.asList gives a fixed-size list; buildResourceType turns each entry into a
         * required SchemaExtension, in this order.
         */
        public List<String> extensions() { return Arrays.asList(
                RESOURCE_TYPE_USER_ENTERPRISE_SCHEMA, RESOURCE_TYPE_USER_BRANOBEX_SCHEMA); }
        public String description() { return "User Account"; }
        public Class<?> clazz() { return Identity.class; }
        /**
         * Extended attributes for User are keyed by the BranoBex extension, not the core URN.
         * Looking up that extension therefore resolves to this blueprint.
         */
        public String extendedAttributeUrn() { return RESOURCE_TYPE_USER_BRANOBEX_SCHEMA; }
        /**
         * No-op, so User's extensions are only the two static ones.
         */
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * Application has no extensions and keys extended attributes by its own core URN, so its
     * ResourceType carries only the core schema.
     */
    protected static class ApplicationBlueprint implements ResourceTypeBlueprint {

        public String name() { return RESOURCE_TYPE_APPLICATION; }
        public String urn() { return RESOURCE_TYPE_APPLICATION_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_APPLICATION_ENDPOINT; }
        /**
         * The empty list makes the extension loop in buildResourceType skip entirely.
         */
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "Application"; }
        public Class<?> clazz() { return Application.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * Account is backed by Link and is the only blueprint whose customize adds anything; its
     * extensions depend on the applications stored at build time.
     */
    protected static class AccountBlueprint implements ResourceTypeBlueprint {

        public String name() { return RESOURCE_TYPE_ACCOUNT; }
        public String urn() { return RESOURCE_TYPE_ACCOUNT_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_ACCOUNT_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "Account"; }
        public Class<?> clazz() {
            return Link.class;
        }
        public String extendedAttributeUrn() { return urn(); }
        
        /**
         * Loop through all of the applications that have an account schema and add
         * each application schema as an optional schema extension of the ResourceType
         * 
         * @param svrCtx The SCIM server context
         * @param rt The ResourceType
         * @throws SCIMException
         */
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException {
            try {
                // The search runs again on every build, so a newly added application with an
                // account schema shows up on the next request without a restart.
                Iterator<Object[]> it = ResourceTypeBuilder.searchApplicationSchemas(svrCtx);
                while(it.hasNext()) {
                    Object[] objects = it.next();
                    // The search projects only the name column, so each row has the name at index
                    // 0.
                    String appName = (String) objects[0];
                    // Rows with a null or empty name are skipped, so no extension URN is generated
                    // from a blank name.
                    if (Util.isNotNullOrEmpty(appName)) {
                        ResourceType.SchemaExtension ext = new ResourceType.SchemaExtension();
                        ext.setSchema(SCIMUtil.generateApplicationSchemaURN(appName));
                        // Unlike the blueprint's static extensions, which buildResourceType marks
                        // required, these per-application extensions are optional.
                        ext.setRequired(false);
                        rt.addSchemaExtension(ext);
                    }
                }
            } catch(GeneralException ge) {
                // A search failure becomes a SCIMException, which aborts this build and the whole
                // list response; extensions added before the failure are lost with the discarded
                // ResourceType.
                throw new SCIMException(ge);
            }
        }
    }
    
    /**
     * Entitlement is backed by ManagedAttribute and has no extensions.
     */
    protected static class EntitlementBlueprint implements ResourceTypeBlueprint {

        public String name() { return RESOURCE_TYPE_ENTITLEMENT; }
        public String urn() { return RESOURCE_TYPE_ENTITLEMENT_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_ENTITLEMENT_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "Entitlement"; }
        public Class<?> clazz() { return ManagedAttribute.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }

    /**
     * Role is backed by Bundle, the same class RoleService queries for the "Role" resource.
     */
    protected static class RoleBlueprint implements ResourceTypeBlueprint {

        public String name() { return RESOURCE_TYPE_ROLE; }
        public String urn() { return RESOURCE_TYPE_ROLE_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_ROLE_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "Role"; }
        public Class<?> clazz() { return Bundle.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * Workflow, TaskResult and ObjectConfig follow the same simple pattern: own core URN, no
     * extensions, no customization.
     */
    protected static class WorkflowBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_WORKFLOW; }
        public String urn() { return RESOURCE_TYPE_WORKFLOW_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_WORKFLOW_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "Workflow"; }
        public Class<?> clazz() { return Workflow.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }

    protected static class TaskResultBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_TASK_RESULT; }
        public String urn() { return RESOURCE_TYPE_TASK_RESULT_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_TASK_RESULT_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "TaskResult"; }
        public Class<?> clazz() { return TaskResult.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * The endpoint string is used exactly as given, singular here, when buildResourceType sets it.
     */
    protected static class ObjectConfigBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_OBJECT_CONFIG; }
        public String urn() { return RESOURCE_TYPE_OBJECT_CONFIG_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_OBJECT_CONFIG_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "ObjectConfig"; }
        public Class<?> clazz() { return ObjectConfig.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }

    protected static class LaunchedWorkflowBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_LAUNCHED_WORKFLOW; }
        /**
         * Because TaskResultBlueprint comes earlier in blueprints, looking up this URN in
         * getExtendedAttributeBlueprint returns TaskResultBlueprint, never this one.
         */
        public String urn() { return RESOURCE_TYPE_TASK_RESULT_BRANOBEX_SCHEMA; } // SPECIAL NOTE: Reuse the parent's schema
        public String endpoint() { return RESOURCE_TYPE_LAUNCHED_WORKFLOW_ENDPOINT; }
        /**
         * The launched-workflow attributes come in through this single required extension on top
         * of the shared TaskResult core schema.
         */
        public List<String> extensions() { return Arrays.asList(RESOURCE_TYPE_LAUNCHED_WORKFLOW_BRANOBEX_SCHEMA); }
        public String description() { return "LaunchedWorkflow"; }
        public Class<?> clazz() { return TaskResult.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * Both PolicyViolation blueprints use the PolicyViolation class and differ only in name,
     * endpoint and URN.
     */
    protected static class PolicyViolationBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_POLICY_VIOLATION; }
        public String urn() { return RESOURCE_TYPE_POLICY_VIOLATION_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_POLICY_VIOLATION_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "PolicyViolation"; }
        public Class<?> clazz() { return PolicyViolation.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }

    protected static class CheckedPolicyViolationBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_CHECKED_POLICY_VIOLATION; }
        public String urn() { return RESOURCE_TYPE_CHECKED_POLICY_VIOLATION_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_CHECKED_POLICY_VIOLATION_ENDPOINT; }
        public List<String> extensions() { return Collections.emptyList(); }
        public String description() { return "CheckedPolicyViolation"; }
        public Class<?> clazz() { return PolicyViolation.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }

    protected static class AlertBlueprint implements ResourceTypeBlueprint {
        public String name() { return RESOURCE_TYPE_ALERT; }
        public String urn() { return RESOURCE_TYPE_ALERT_BRANOBEX_SCHEMA; }
        public String endpoint() { return RESOURCE_TYPE_ALERT_ENDPOINT; }
        /**
         * Alert has one required extension, AlertInput, in addition to its core schema.
         */
        public List<String> extensions() { return Arrays.asList(RESOURCE_TYPE_ALERT_INPUT_BRANOBEX_SCHEMA); }
        public String description() { return "Alert"; }
        public Class<?> clazz() { return Alert.class; }
        public String extendedAttributeUrn() { return urn(); }
        public void customize(ServerContext svrCtx, ResourceType rt) throws SCIMException { }
    }
    
    /**
     * The order here is the order of the list response and the tie-breaker for first-match
     * lookups. The list is fixed-size: entries can be replaced, but adding or removing one throws
     * UnsupportedOperationException.
     */
    protected static List<? extends ResourceTypeBlueprint> blueprints = Arrays.asList(
            new UserBlueprint(),
            new ApplicationBlueprint(),
            new AccountBlueprint(),
            new EntitlementBlueprint(),
            new RoleBlueprint(),
            new WorkflowBlueprint(),
            new TaskResultBlueprint(),
            new ObjectConfigBlueprint(),
            new LaunchedWorkflowBlueprint(),
            new PolicyViolationBlueprint(),
            new CheckedPolicyViolationBlueprint(),
            new AlertBlueprint()
            );
    
    /**
     * Loop through the configured ResourceTypeBluerpints and return a ListResponse
     * 
     * @param svrCtx  The SCIM server context
     * @return A ListResponse of ResourceTypes
     * 
     * @throws SCIMException
     */
    public static ListResponse<ResourceType> getResponse(ServerContext svrCtx) throws SCIMException {
        // Builds every ResourceType anew on each call, so the Account extensions reflect the
        // current applications.
        ListResponse<ResourceType> response = new ListResponse<ResourceType>();
        int i = 0;
        // After the loop, i equals blueprints.size(); with the twelve blueprints above,
        // totalResults is 12. Any SCIMException from a build escapes and no partial response is
        // returned.
        for(i = 0; i < blueprints.size(); i++) {
            response.addResource(buildResourceType(svrCtx, blueprints.get(i)));
        }
        response.setTotalResults(i);
        return response;
    }
    
    /**
     * Get a singular resource id by name from the configured ResourceTypeBlueprints
     * 
     * @param svrCtx        The SCIM server context
     * @param resourceType  The resource type's identifier
     * @return The constructed ResourceType, if there is a match
     * @throws SCIMException
     */
    public static ResourceType getResponse(ServerContext svrCtx, String resourceType) throws SCIMException {
        // The match is case-insensitive, so "role" or "ROLE" finds RoleBlueprint. A null name
        // matches nothing because equalsIgnoreCase(null) is false.
        for(ResourceTypeBlueprint bp : blueprints) {
            if (bp.name().equalsIgnoreCase(resourceType)) {
                return buildResourceType(svrCtx, bp);
            }
        }
        // Reached only when no blueprint name matches; the message embeds the requested name as
        // given.
        throw new SCIMObjectNotFoundException("Resource " + resourceType + " not found");
    }
    
    /**
     * Find the names of all applications that have an account schema
     * 
     * @return an iterator over the application names
     * @throws GeneralException
     */
    static Iterator<Object[]> searchApplicationSchemas(ServerContext svrCtx) throws GeneralException {
        final BranoBexContext context = svrCtx.getContext();
        // Selects applications that have a schema whose objectType is "account", the same set that
        // AccountBlueprint.customize turns into extensions.
        final QueryOptions qo = new QueryOptions(Filter.eq("schemas.objectType", "account"));
        // Projects only the "name" column, which is why callers read each row's index 0 as the
        // application name.
        return context.search(Application.class, qo, "name");
    }
    
    /**
     * Build a ResourceType from the implementer's ResourceTypeBlueprint
     * 
     * @param svrCtx The SCIM server context
     * @param blueprint The resource type's blueprint
     * @return The constructed Resource Type
     * @throws SCIMException
     */
    static ResourceType buildResourceType(ServerContext svrCtx, ResourceTypeBlueprint blueprint) throws SCIMException {
        ResourceType rt = new ResourceType(blueprint.name());
        rt.setDescription(blueprint.description());
        rt.setName(blueprint.name());
        rt.setEndpoint(blueprint.endpoint());
        // The core schema comes from urn(); for LaunchedWorkflow that is the TaskResult URN.
        rt.setSchema(blueprint.urn());
        // Every static extension from the blueprint is marked required; optional ones can be added
        // only by customize.
        for(String ext : blueprint.extensions()) {
            ResourceType.SchemaExtension schemaExt = new ResourceType.SchemaExtension();
            schemaExt.setSchema(ext);
            schemaExt.setRequired(true);
            rt.addSchemaExtension(schemaExt);
        }
        // customize runs after the static extensions and before the metadata, so anything it adds
        // follows them and sees a ResourceType whose basic fields are already set.
        blueprint.customize(svrCtx, rt);
        Metadata meta = new Metadata();
        // The resource type of the metadata is the literal "ResourceType", not the blueprint name;
        // the blueprint name appears only in the location.
        meta.setResourceType("ResourceType");
        meta.setLocation(svrCtx.getSubPathURL(RESOURCE_TYPES_PATH, blueprint.name()));
        // The metadata is stored under the core SCIM ResourceType schema URN.
        rt.setMeta("urn:ietf:params:scim:schemas:core:2.0:ResourceType", meta);
        
        return rt;
    }

    /**
     * Get the defined ResourceTypeBlueprint by schema URN
     * @param urn the urn of the extended attribute
     * @return The implementer's ResourceTypeBlueprint
     */
    static ResourceTypeBlueprint getExtendedAttributeBlueprint(final String urn) {
        // Returns null when nothing matches, so callers must handle a missing blueprint.
        ResourceTypeBlueprint result = null;
        for(ResourceTypeBlueprint bp : blueprints) {
            // Compares against extendedAttributeUrn(), not urn(). The User core URN therefore
            // matches nothing and returns null, while the User BranoBex extension URN returns
            // UserBlueprint.
            if (Util.nullSafeEq(bp.extendedAttributeUrn(), urn)) {
                result = bp;
                // Stopping at the first match is what makes TaskResultBlueprint win over
                // LaunchedWorkflowBlueprint for the shared TaskResult URN.
                break;
            }
        }
        return result;
    }
}
