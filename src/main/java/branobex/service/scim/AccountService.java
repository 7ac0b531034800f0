/*
 * Serves SCIM Account requests, where each account is a Link between an Identity and an
 * Application. Reads map a Link into a Resource through ServerMapper, and add an application
 * extension schema when the application has an account schema. Creates, updates and deletes never
 * write the Link directly. They build a ProvisioningPlan through a ProvisioningBridge and run it,
 * then inspect the result recorded for the target application to pick the HTTP status or throw.
 * The bridge comes from a static Guice injector that is built on first construction, or on the
 * first construction after resetInjectionModule.
 */
package branobex.service.scim;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.IdentityService;
import branobex.api.ObjectUtil;
import branobex.api.BranoBexContext;
import branobex.integration.JsonUtil;
import branobex.object.Application;
import branobex.object.AuditEvent;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningProject;
import branobex.object.ProvisioningResult;
import branobex.object.BranoBexObject;
import branobex.scim.common.ComplexValue;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.server.Auditor;
import branobex.tools.GeneralException;
import branobex.tools.Message;
import branobex.tools.Util;

public class AccountService extends BaseSCIMService<Link, Resource> {
    private static final Log log = LogFactory.getLog(AccountService.class);
    /**
     * Shared by every instance. A module passed to setInjectionModule before any constructor runs
     * is kept, because the constructor's own call only fills a null injector.
     */
    private static Injector injector;

    /**
     * Plan argument key under which addLinkId stores the existing Link id during updates.
     */
    public static final String PARAM_SCIM_ACCOUNT_ID = "scimAccountId";
    public static final String SCIM_ATTR_IDENTITY = "identity";
    public static final String SCIM_ATTR_APPLICATION = "application";
    public static final String SCIM_ATTR_INSTANCE = "instance";
    public static final String SCIM_ATTR_NATIVE_IDENTITY = "nativeIdentity";
    public static final String SCIM_ATTR_VALUE = "value";

    /**
     * Outcome of a write: the mapped Resource (null for deletes and for uncommitted provisioning),
     * the HTTP status and optional messages.
     */
    public static class ResourceResponse {
        private Resource resource;
        private int httpStatus;
        private List<String> messages;

        /**
         * Defaults to 201 with no messages. buildResourceResponse(project, app) relies on this
         * default and changes it only to 202 when provisioning is queued.
         */
        public ResourceResponse(Resource result) {
            this(result, 201, null);
        }

        public ResourceResponse(Resource result, int httpStatus, List<String> messages) {
            this.resource = result;
            this.httpStatus = httpStatus;
            this.messages = messages;
        }

        public Resource getResource() {
            return this.resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }

        public int getHttpStatus() {
            return this.httpStatus;
        }

        public void setHttpStatus(int httpStatus) {
            this.httpStatus = httpStatus;
        }

        public List<String> getMessages() {
            return this.messages;
        }

        public void setMessages(List<String> messages) {
            this.messages = messages;
        }
    }

    /**
     * Passing null keeps any injector already set, or else builds one from Guice defaults.
     */
    public AccountService(ServerContext context) {
        super(context);
        setInjectionModule(null);
    }

    @Override
    public Resource getResource(String accountNameOrId, String attributes, String excludedAttributes, String ifNoneMatchEtag, boolean auditEnabled) throws GeneralException, SCIMException {
        Link link = getObject(accountNameOrId);
        validateGet(link, accountNameOrId, ifNoneMatchEtag);
        Resource resource = buildResource(link, attributes, excludedAttributes);
        // Read auditing is optional per call, while create, update and delete audit whenever they
        // reach success.
        if (auditEnabled) {
            SCIMUtil.audit(_context, "read", AuditEvent.SCIMResource.Account, getAuditEventName(link));
        }
        return resource;
    }

    public ResourceResponse createAccount(Resource resource, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        // The audit name comes from the returned Resource when there is one, else from the
        // request, so a create that returns no Resource still records the requested
        // nativeIdentity.
        validateCreate(resource);
        ResourceResponse result = modifyAccount(ProvisioningPlan.AccountRequest.Operation.Create, resource, attributes, excludedAttributes);
        SCIMUtil.audit(_context, "create", getSCIMResource(), getAuditEventName(resource, result));
        return result;
    }

    public ResourceResponse updateAccount(String id, Resource resource, String attributes, String excludedAttributes, String version) throws GeneralException, SCIMException {
        Link obj = getUnmodifiedObject(id, version);
        validateUpdate(obj, resource);
        // The existing Link is passed so that its id travels in the plan under
        // PARAM_SCIM_ACCOUNT_ID.
        ResourceResponse result = modifyAccount(obj, ProvisioningPlan.AccountRequest.Operation.Modify, resource, attributes, excludedAttributes);
        SCIMUtil.audit(_context, "update", getSCIMResource(), getAuditEventName(obj));
        return result;
    }

    public ResourceResponse deleteAccount(String id, String version) throws GeneralException, SCIMException  {
        Link obj = getUnmodifiedObject(id, version);
        Application app = obj.getApplication();
        // Checked before any plan is built, so a non-provisionable application yields 501 without
        // touching the account.
        if(!isProvisionableApp(app)){
            throw new SCIMException("Accounts can not be created or modified to Applications that are not provisionable.",501);
        }

        ProvisioningBridge bridge = getProvisioningBridge();
        // The plan targets exactly this Link by its identity, application name, instance and
        // native identity.
        ProvisioningPlan plan = bridge.buildPlan(obj.getIdentity(),
                app.getName(), obj.getInstance(), obj.getNativeIdentity(), ProvisioningPlan.AccountRequest.Operation.Delete);

        // Compiled separately, rather than through setupAndExecutePlan, so that the options from
        // addDeleteArguments are on the project before execute runs.
        ProvisioningProject project = bridge.compile(plan, false);
        addDeleteArguments(project);
        bridge.execute(project, id, ProvisioningPlan.AccountRequest.Operation.Delete);

        // A missing or uncommitted result either throws (when failed) or returns with no resource
        // and status 201 or 202, and the delete audit below is then skipped.
        if(isUnSuccessful(project, app))
            return buildResourceResponse(project, app);

        SCIMUtil.audit(_context, "delete", getSCIMResource(), getAuditEventName(obj));

        // A completed delete answers 204 with no body.
        return new ResourceResponse(null, Response.Status.NO_CONTENT.getStatusCode(), null);
    }

    @Override
    protected Link createObject(Resource resource) {
        throw new UnsupportedOperationException(); //We don't use this to create Links
    }

    @Override
    protected String getResourceType() {
        return "Account";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Account;
    }

    @Override
    protected Resource create(Resource resource, Link obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException(); //We don't use this to create Links
    }

    @Override
    protected Resource update(Resource resource, Link obj, String nameOrId, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException(); //We don't use this to update Links
    }

    /**
     * Defines the class that the object query will perform against.
     *
     * @return The class that the object query will perform against.
     */
    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return Link.class;
    }

    @Override
    protected String getAuditEventName(Link obj) {
        // The display name is preferred, and a null or empty one falls back to the native
        // identity.
        return Util.isNotNullOrEmpty(obj.getDisplayName()) ? obj.getDisplayName() : obj.getNativeIdentity();
    }

    /**
     * Builds the core Account schema value first, then an extension whose URN is generated from
     * the application name. The comma-separated include and exclude lists apply to both. If no
     * Account resource type is registered, an empty Resource is returned.
     */
    protected Resource buildResource(Link link, String attributes, String excludedAttributes) throws SCIMException, GeneralException {
        Resource resource = new Resource();
        ServerMapper mapper = new ServerMapper(_context);

        List<String> includes = Util.csvToList(attributes);
        List<String> excludes = Util.csvToList(excludedAttributes);

        ResourceType type = _context.getResourceType(getResourceType());
        if (type != null) {
            String coreSchemaId = type.getSchema();
            ComplexValue complex = mapper.build(link, coreSchemaId, true, includes, excludes);
            resource.addValue(coreSchemaId, complex, true);

            Application app = link.getApplication();
            // Only applications with an account schema get the extension, so a Link to any other
            // application maps core attributes only.
            if (app != null && app.getSchema("account") != null) {
                String extensionId = SCIMUtil.generateApplicationSchemaURN(app.getName());
                ComplexValue extComplex = mapper.build(link, extensionId, false, includes, excludes);
                resource.addValue(extensionId, extComplex, true);
            }

            mapper.setResourceType(type, resource);
        }

        return resource;
    }

    protected String getAuditEventName(Resource request, ResourceResponse response) {
        // Prefers the returned Resource. When provisioning gave none, the request's own
        // nativeIdentity is used, and the result is null if neither exists.
        Resource source = response.getResource() != null ? response.getResource() : request;
        String result = null;
        if(source != null)
            result = source.getStringValue("urn:ietf:params:scim:schemas:branobex:1.0:Account", "nativeIdentity");
        return result;
    }

    /**
     * Create path: there is no existing Link, so addLinkId adds nothing to the plan.
     */
    protected ResourceResponse modifyAccount(ProvisioningPlan.AccountRequest.Operation op,  Resource resource, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        return modifyAccount(null, op, resource, attributes, excludedAttributes);
    }

    /**
     * Validates identity, then application, then provisionability before any plan is built, so a
     * bad request fails with 400, 404 or 501 and nothing is provisioned. Both ids are read from
     * the value field of the identity and application complex attributes. The nativeIdentity and
     * instance may be null and are passed to the plan as given.
     */
    protected ResourceResponse modifyAccount(Link link,  ProvisioningPlan.AccountRequest.Operation op, Resource resource, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        String identId = getValue(resource, SCIM_ATTR_IDENTITY);
        if (Util.isNullOrEmpty(identId)) {
            throw new SCIMBadRequestException(SCIM_ATTR_IDENTITY + ".value is required", ErrorResponse.ScimType.INVALID_VALUE);
        }

        Identity ident = _context.getContext().getObjectById(Identity.class, identId);

        if (ident == null)
            throw new SCIMObjectNotFoundException("User with id " + identId + " not found.");

        String appId = getValue(resource, SCIM_ATTR_APPLICATION);
        if (Util.isNullOrEmpty(appId)) {
            throw new SCIMBadRequestException(SCIM_ATTR_APPLICATION + ".value is required", ErrorResponse.ScimType.INVALID_VALUE);
        }

        Application app = _context.getContext().getObjectById(Application.class, appId);
        if (app == null)
            throw new SCIMObjectNotFoundException("Application with id " + appId + " not found.");

        if(!isProvisionableApp(app)){
            throw new SCIMException("Accounts can not be created or modified to Applications that are not provisionable.",501);
        }

        String nativeId = resource.getStringValue("urn:ietf:params:scim:schemas:branobex:1.0:Account", SCIM_ATTR_NATIVE_IDENTITY);
        String instance = resource.getStringValue("urn:ietf:params:scim:schemas:branobex:1.0:Account", SCIM_ATTR_INSTANCE);

        ProvisioningBridge bridge = getProvisioningBridge();
        ProvisioningPlan plan = bridge.buildPlan(ident, app.getName(), instance, nativeId, op);
        addLinkId(plan, link);

        // Unlike delete, setup and execution happen in one call, and the request Resource is
        // passed along.
        ProvisioningProject provProject = bridge.setupAndExecutePlan(plan, resource, nativeId, op, false);
        if( isUnSuccessful(provProject, app) ) {
            return buildResourceResponse(provProject, app);
        }

        // Reached only when the application's result is committed or its plan was filtered out of
        // the project.
        auditPasswordChange(_context.getContext(), provProject, app);

        // Reattached before the Link lookup, because the identity was loaded before provisioning
        // and auditPasswordChange may have committed the transaction.
        ident = (Identity)ObjectUtil.reattach(_context.getContext(), ident);

        return buildResourceResponse(ident, app, instance, nativeId, op, attributes, excludedAttributes);
    }

    /**
     * Looks in the project's plan for this application. The plan-level result wins; otherwise the
     * last account request with a result is used. For example, with requests A (result r1), B
     * (none) and C (result r3) it returns r3. Returns null when there is no such plan or no result
     * at all.
     */
    protected ProvisioningResult getProvisioningResult(ProvisioningProject project, Application app) {
        ProvisioningResult result = null;
        final String appName = app.getName();

        ProvisioningPlan plan = project.getPlan(appName);
        if(plan != null) {
            ProvisioningResult provResult = plan.getResult();
            if(provResult != null) {
                result = provResult;
            } else {
                List<ProvisioningPlan.AccountRequest> arList = plan.getAccountRequests();
                    for(ProvisioningPlan.AccountRequest ar : Util.safeIterable(arList)){
                        if(ar != null && ar.getResult() != null)
                            result = ar.getResult();
                    }
                }
        }
        return result;
    }


    /**
     * A project with no plan for the application counts as success, so filtered requests continue
     * as if applied. Otherwise success needs a non-null, committed result.
     */
    protected boolean isUnSuccessful(ProvisioningProject project, Application app) {
         if(isFiltered(project, app))
             return false;

        ProvisioningResult provResult = getProvisioningResult(project, app);
        return provResult == null || !provResult.isCommitted();
    }

    protected boolean isFiltered(ProvisioningProject project, Application app) {
        return project.getPlan(app.getName()) == null;

    }

    /**
     * Either the application or its account schema may declare PROVISIONING. The single |
     * evaluates both sides, and the schema side is false when there is no account schema.
     */
    protected boolean isProvisionableApp(Application app){
        return app.supportsFeature(Application.Feature.PROVISIONING) |
                (app.getAccountSchema()!=null ?
                        app.getAccountSchema().supportsFeature(Application.Feature.PROVISIONING):false);
    }

    /**
     * Writes one PasswordChange audit event when any integration plan carries a non-null password
     * attribute and that action is enabled. Account name and instance come from the first request
     * for this application with a non-empty native identity, and they stay empty strings if none
     * has one. The transaction is committed so the event is saved.
     */
    protected void auditPasswordChange(BranoBexContext spContext, ProvisioningProject project, Application app) throws GeneralException {

        if(containsPassword(project) && Auditor.isEnabled("PasswordChange")) {

            final String APP_NAME = app.getName();

            AuditEvent event = new AuditEvent();
            event.setAction("PasswordChange");
            event.setSource(spContext.getUserName());

            ProvisioningPlan plan = project.getMasterPlan();
            event.setTarget(plan.getIdentity().getName());

            List<ProvisioningPlan.AccountRequest> acctRequests = plan.getAccountRequests(APP_NAME);
            String nativeIdentity = "";
            String instance = "";
            for(ProvisioningPlan.AccountRequest ar : Util.safeIterable(acctRequests)) {
                if(ar != null && Util.isNotNullOrEmpty(ar.getNativeIdentity())) {
                    nativeIdentity = ar.getNativeIdentity();
                    instance = ar.getInstance();
                    break;
                }
            }
            event.setAccountName(nativeIdentity);
            event.setApplication(APP_NAME);
            event.setInterface(AuditEvent.SCIMResource.Account.toString());
            event.setInstance(instance);
            Auditor.log(event);
            spContext.commitTransaction();
        }
    }

    /**
     * Returns false, with a warning, for a null project or an empty list of integration plans. The
     * break leaves only the account-request loop, so later plans are still scanned, but the result
     * cannot return to false.
     */
    protected boolean containsPassword(ProvisioningProject project) {
        if(project == null) {
            log.warn("ProvisioningProject was null when looking for password changes");
            return false;
        }

        List<ProvisioningPlan> intPlans = project.getIntegrationPlans();
        if(Util.isEmpty(intPlans)) {
            log.warn("IntegrationPlans were null when looking for password changes");
            return false;
        }

        boolean result = false;
        for(ProvisioningPlan plan : Util.safeIterable(intPlans)) {
            List<ProvisioningPlan.AccountRequest> acctRequests = plan.getAccountRequests();
            for(ProvisioningPlan.AccountRequest ar : Util.safeIterable(acctRequests)) {
                ProvisioningPlan.AttributeRequest passReq = ar.getAttributeRequest("password");
                if(passReq != null && passReq.getValue() != null) {
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Fetches the Link again after provisioning so the response reflects the stored account. The
     * status is 201 for Create and 200 for any other operation.
     */
    protected ResourceResponse buildResourceResponse(Identity ident, Application app, String instance, String nativeIdentity,
                                                     ProvisioningPlan.AccountRequest.Operation op, String attributes, String excludedAttributes) throws SCIMException, GeneralException {

        IdentityService linkService = new IdentityService(_context.getContext());
        Link link = linkService.getLink(ident, app, instance, nativeIdentity);

        int httpStatus = ProvisioningPlan.AccountRequest.Operation.Create.equals(op) ? 201 : 200;
        return new ResourceResponse(buildResource(link, attributes, excludedAttributes), httpStatus, null);
    }

    /**
     * Used when the result is missing or uncommitted. A failed result becomes a SCIMException with
     * status 500. One error supplies its localized message as the detail, while zero or several
     * errors are rendered as JSON, with a fallback to toString if rendering throws. A queued
     * result gives 202, and anything else, including a null result, keeps the default 201 with no
     * resource.
     */
    protected ResourceResponse buildResourceResponse(ProvisioningProject project,  Application app) throws SCIMException {
        ProvisioningResult provResult = getProvisioningResult(project, app);

        ResourceResponse response = new ResourceResponse(null);
        if(provResult != null) {
            if(provResult.isFailed()) {
                List<Message> errors = provResult.getErrors();
                String details = null;
                if(errors != null && errors.size() == 1) {
                    details = errors.get(0).getLocalizedMessage();
                } else {
                    try {
                        details = JsonUtil.render(errors);
                    } catch (Exception e) {
                        log.warn("an unknown error occurred trying to parse the list of error messages. Exception: Errors: " + errors, e);
                        details = errors != null ?errors.toString(): null;
                    }
                }
                throw new SCIMException(details, 500);
            }

            if (provResult.isQueued()) {
                response.setHttpStatus(202);
            }
        }
        return response;
    }

    /**
     * Reads the value sub-attribute of an Account-schema complex attribute, for example
     * identity.value, and returns null when that complex attribute is absent.
     */
    protected String getValue(Resource resource, String complexValueName) {
        ComplexValue cv = resource.getComplexValue("urn:ietf:params:scim:schemas:branobex:1.0:Account", complexValueName);
        String ret=null;
        if (cv!=null) {
            ret = cv.getStringValue(SCIM_ATTR_VALUE);
        }
        return ret;
    }

    /**
     * Add the Link ID to the plan.
     */
    void addLinkId(ProvisioningPlan plan, Link link) {
        if ( (link != null) && (plan != null ) ) {
            plan.put(PARAM_SCIM_ACCOUNT_ID, link.getId());
        }
    }

    /**
     * Must run after compile and before execute, as deleteAccount calls it.
     */
    void addDeleteArguments(ProvisioningProject project) {
        project.put("noApplicationTemplates", true);
        project.put("noCreateTemplates", true);
        project.put("noFiltering", true);
        project.put("noFilteringRetains", true);
    }

    /**
     * Relies on the static injector, which the constructor ensures exists. Each fetched bridge is
     * given this service and the server context before use.
     */
    ProvisioningBridge getProvisioningBridge() {
        ProvisioningBridge bridge = injector.getInstance(ProvisioningBridge.class);
        bridge.setSCIMService(this);
        bridge.setServerContext(_context);
        return bridge;
    }

    /**
     * Acts only while no injector exists, so the first module given wins until
     * resetInjectionModule clears it. A null module builds an injector with Guice's just-in-time
     * bindings only.
     */
    static void setInjectionModule(AbstractModule module) {
        if (injector == null)
            injector = module == null ? Guice.createInjector() : Guice.createInjector(module);
    }

    /**
     * After a reset, the next constructor call builds a fresh default injector.
     */
    static void resetInjectionModule() {
        injector = null;
    }
}
