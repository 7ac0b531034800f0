package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.PasswordPolicyException;
import branobex.api.Provisioner;
import branobex.object.Field;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningProject;
import branobex.object.Question;
import branobex.object.Source;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This class is used to invoke IIQ provisioning for SCIM calls. The usual
 * operations are applyResource, compile and execute. It can also build the plan, and
 * combine compiling and executing into one operation
 */
class ProvisioningBridge {

    /**
     * Bridges SCIM requests to IIQ provisioning. Expected order: buildPlan, applyResource, compile
     * (which validates), then execute.
     */
    private static final Log log = LogFactory.getLog(ProvisioningBridge.class);

    private BaseSCIMService<?, ?> _service;
    private ServerContext _context;

    /**
     * Returns an instance of ProvisioningBridge
     * 
     * @param context The ServerContext object containing the configuration needed 
     *                for SCIM requests
     * @param service The BaseSCIMService object for the specific resource type
     * @return An instance of ProvisioningBridge
     */
    static ProvisioningBridge create(ServerContext context,
                                     BaseSCIMService<?, ?> service) {
        // Both fields must be set before any other method is used; buildPlan and compile read
        // _context and applyResource reads _service.
        ProvisioningBridge bridge = new ProvisioningBridge();
        bridge.setServerContext(context);
        bridge.setSCIMService(service);

        return bridge;
    }

    /**
     * Constructs an IIQ ProvisioningPlan for the identity.
     *
     * @param identity The Identity object to provision
     * @param applicationName The name of the application to provision
     * @return The created ProvisioningPlan
     */
    ProvisioningPlan buildPlan(Identity identity, String applicationName,
                               ProvisioningPlan.AccountRequest.Operation op) {

        return buildPlan(identity, applicationName, null, null, op);
    }

    /**
     * Constructs an IIQ ProvisioningPlan for the specified application of the
     * specified identity.
     *
     * @param identity The Identity object to provision
     * @param applicationName The name of the application to provision
     * @param instance The instance of the application to provision
     * @param nativeIdentity The native identity of the app to provision
     * @return The created ProvisioningPlan
     */
    ProvisioningPlan buildPlan(Identity identity, String applicationName,
                               String instance, String nativeIdentity,
                               ProvisioningPlan.AccountRequest.Operation op) {

        // Each plan carries exactly one AccountRequest for the given application and operation.
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.setIdentity(identity);
        plan.setSource(Source.WebService);

        String requester = _context.getContext().getUserName();

        // The requester is the user name of the current BranoBex context, stored as a plan
        // argument.
        plan.put("requester", requester);

        ProvisioningPlan.AccountRequest ar = new ProvisioningPlan.AccountRequest();
        ar.setOperation(op);
        ar.setApplication(applicationName);
        // A null or empty instance or native identity is left unset rather than set to an empty
        // string.
        if (Util.isNotNullOrEmpty(instance)) {
            ar.setInstance(instance);
        }
        if (Util.isNotNullOrEmpty(nativeIdentity)) {
            ar.setNativeIdentity(nativeIdentity);
        }

        plan.add(ar);

        return plan;
    }

    /**
     * Applies the resource to the provisioning plan, compiles, then executes
     * the plan.
     *
     * @param plan The ProvisioningPlan
     * @param resource The resource that contains the provisioning data
     * @param nameOrId The name or ID of the object undergoing provisioning
     * @param noLinkUpdate true to not update the associated link, otherwise the
     *                     Link will be updated with the data
     * @throws GeneralException An IIQ error has occurred
     */
    ProvisioningProject setupAndExecutePlan(ProvisioningPlan plan, Resource resource,
                                                        String nameOrId,
                                                        ProvisioningPlan.AccountRequest.Operation operation,
                                                        boolean noLinkUpdate)
            throws GeneralException, SCIMException {

        // With a null resource the plan is compiled exactly as built, with no SCIM attributes
        // mapped onto it.
        if (resource != null) {
            applyResource(resource, plan);
        }

        // Mapping must come before compiling because compile works from the plan contents. Compile
        // validation throws before execute, so a plan with unanswered required questions
        // provisions nothing.
        ProvisioningProject project = compile(plan, noLinkUpdate);

        execute(project, nameOrId, operation);

        return project;
    }

    /**
     * Maps the resource contents onto the ProvisioningPlan
     *
     * @param resource A Resource object that has a ProvisioningPlan
     * @param plan The ProvisioningPlan to update
     * @throws SCIMException Thrown if an error occurs when trying to modify
     *                       the ProvisioningPlan
     */
    void applyResource(Resource resource, ProvisioningPlan plan) throws SCIMException {

        // Now apply the provisioning plan
        ServerMapper mapper = new ServerMapper(_context);
        mapper.apply(_service.getResourceType(), resource, plan);
    }

    /**
     * Compiles a provisioning plan
     *
     * @param plan The ProvisioningPlan to compile
     * @param noLinkUpdate true to not update the associated link, otherwise the
     *                     Link will be updated with the data
     * @return The compiled ProvisioningProject
     * @throws GeneralException An IIQ error has occurred
     * @throws SCIMException Thrown if an error occurs while compiling the plan
     */
    ProvisioningProject compile(ProvisioningPlan plan, boolean noLinkUpdate)
            throws GeneralException, SCIMException {

        Provisioner provisioner = new Provisioner(_context.getContext());
        provisioner.setNoLinkUpdate(noLinkUpdate);
        // Whether snapshots are triggered follows the SCIMUtil setting for this context.
        provisioner.setTriggerSnapshots(SCIMUtil.isTriggerSnapshotsEnabled(_context.getContext()));

        ProvisioningProject project =  provisioner.compile(plan);

        // Go through the results, and validate there aren't any unmatched
        // required questions
        validateCompile(project);

        return project;
    }

    /**
     * Executes the ProvisioningProject
     *
     * @param project The ProvisioningProject object to execute
     * @param nameOrId The name or ID of the object undergoing provisioning
     * @param operation The operation that was performed on the object
     * @throws GeneralException An IIQ error has occurred
     * @throws SCIMException Thrown if an error occurs while executing the project
     */
    void execute(ProvisioningProject project, String nameOrId,
                 ProvisioningPlan.AccountRequest.Operation operation)
            throws GeneralException, SCIMException {
        try {
            Provisioner provisioner = new Provisioner(_context.getContext());
            provisioner.execute(project);
        } catch (PasswordPolicyException e) {
            // If this is a Create operation, delete the object

            if (ProvisioningPlan.AccountRequest.Operation.Create.equals(operation)) {
                // The password-policy path forces lookup by name while deleting, so nameOrId is
                // resolved as a name, then puts back the previous setting.
                boolean useName = _context.shouldLookupByName();
                _context.setLookupByName(true);
                // For a Create, the object that was just created is removed without an audit event
                // before the error is reported.
                _service.deleteObjectNoAudit(nameOrId, null);
                _context.setLookupByName(useName);
            }

            // Password policy failures become a 400 with INVALID_VALUE. This handler is listed
            // ahead of the general one so these failures get that response.
            throw new SCIMBadRequestException(
                    e,
                    ErrorResponse.ScimType.INVALID_VALUE
            );

        } catch (GeneralException e) {

            // If this is a Create operation, delete the object
            if (ProvisioningPlan.AccountRequest.Operation.Create.equals(operation)) {
                // This path deletes using whatever lookup mode the context already has.
                _service.deleteObjectNoAudit(nameOrId, null);
            }

            throw new SCIMException(e);
        }
    }

    /**
     * Validates the results of the project compile.
     *
     * @param project The ProvisioningProject object that was compiled
     * @throws SCIMException Thrown if an error occurs with the compiled project
     */
    void validateCompile(ProvisioningProject project)
            throws SCIMException {
        if (project == null) {
            // A null project from compile is treated as fatal, while validateRequiredAnswers on
            // its own simply skips a null project.
            throw new SCIMException("A severe error has occurred compiling a provisioning plan");
        }

        validateRequiredAnswers(project);
    }

    /**
     * Validates that required Provisioning Project questions are answered
     *
     * @param project The compiled project
     * @throws SCIMException Thrown if a required question is unanswered
     */
    void validateRequiredAnswers(ProvisioningProject project)
            throws SCIMBadRequestException {

        if (project != null) {
            List<Question> questions = project.getQuestions();
            List<String> errors = new ArrayList<>();

            // Null questions, and questions without a field, are skipped.
            for (Question question : Util.safeIterable(questions)) {
                if (question != null && question.getField() != null) {

                    Field field = question.getField();

                    // A required field counts as missing when Util.nullify of its value returns
                    // null.
                    if (field.isRequired() &&
                            Util.nullify(field.getValue()) == null) {

                        errors.add(
                                "Missing value for provisioning policy field " +
                                question.getAttributeName()
                        );
                    }
                }
            }

            // All missing fields are reported together. The detail is the list's toString, for
            // example "[Missing value for provisioning policy field a, Missing value for
            // provisioning policy field b]".
            if (!errors.isEmpty()) {
                // The message is left empty; the detail set below carries the list of missing
                // fields.
                SCIMBadRequestException e = new SCIMBadRequestException(
                        "",
                        ErrorResponse.ScimType.INVALID_VALUE
                );
                e.getErrorResponse().setDetail(errors.toString());
                throw e;
            }
        }
    }

    void setServerContext(ServerContext context) {
        _context = context;
    }

    void setSCIMService(BaseSCIMService<?, ?> service) {
        _service = service;
    }
}
