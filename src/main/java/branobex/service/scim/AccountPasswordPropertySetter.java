/*
 * Handles the "password" and "currentPassword" SCIM mappings on top of the generic account setter,
 * whose setPropertyValue calls validate and then addAttributeRequest, in that order. validate
 * checks a new password against the policy for the account's Link, building a temporary Link when
 * the identity has no account yet. A policy failure is audited and turned into a bad request
 * error. addAttributeRequest merges both mappings into a single "password" attribute request on
 * the account request.
 */
package branobex.service.scim;

import branobex.api.IdentityService;
import branobex.api.PasswordPolice;
import branobex.api.PasswordPolicyException;
import branobex.api.BranoBexContext;
import branobex.object.Application;
import branobex.object.AuditEvent;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.server.Auditor;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class AccountPasswordPropertySetter
                                    extends AccountPropertySetter {


    @Override
    protected void validate(Object object,
                            AttributeMapping mapping,
                            ServerContext context,
                            Object value)
                            throws SCIMException {

        ProvisioningPlan.AccountRequest ar = getAccountRequest(object);
        String password = Util.otos(value);
        // An empty password or a missing Create or Modify request skips every check, including the
        // base class check for repeated values.
        if (ar != null && !Util.isNullOrEmpty(password)) {
            super.validate(object, mapping, context, value);
            try {
                BranoBexContext spContext = context.getContext();
                Application app = ar.getApplication(spContext);
                // The policy check runs only for the "password" mapping and only when the
                // application supports passwords; a "currentPassword" value is not checked here.
                if (app != null && app.supportsFeature(Application.Feature.PASSWORD) && "password".equals(mapping.getName())) {
                    PasswordPolice cops = new PasswordPolice(spContext);
                    IdentityService iServ = new IdentityService(spContext);
                    ProvisioningPlan plan = getProvisioningPlan(object);
                    // The existing account is located by the plan's identity plus the application,
                    // instance and native identity taken from the request.
                    Link link = iServ.getLink(plan.getIdentity(), app, ar.getInstance(), ar.getNativeIdentity());
                    if (link == null) {
                        // For a new account, a Link is built but not saved here, so the policy can
                        // still be evaluated against the identity and application.
                        link = new Link();
                        link.setIdentity(plan.getIdentity());
                        link.setApplication(app);
                    }
                    try {
                        cops.checkPassword(link, Util.otos(value));
                    } catch (PasswordPolicyException e) {
                        // The failure is audited before being rethrown to the outer handler.
                        auditPasswordChangeFailure(spContext, e, plan, ar);
                        throw e;
                    }
                }
            } catch (PasswordPolicyException e) {
                // Policy failures become a SCIM bad request that carries the policy message.
                throw new SCIMBadRequestException(e.getMessage(), ErrorResponse.ScimType.INVALID_VALUE);
            } catch (GeneralException e) {
                // Other lookup failures are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void addAttributeRequest(AttributeMapping mapping, Object value, ProvisioningPlan.AccountRequest ar) {
        // Both mappings share one request. Whichever arrives first creates it with that mapping's
        // operation and arguments, and the later one fills only its own part. For example,
        // "currentPassword" followed by "password" gives one request whose "currentPassword"
        // argument holds the old password and whose value holds the new one.
        ProvisioningPlan.AttributeRequest att = ar.getAttributeRequest("password");
        if (att == null) {
            att = new ProvisioningPlan.AttributeRequest();
            att.setName("password");
            ProvisioningPlan.Operation op = getOperation(mapping);
            att.setOperation(op);
            addArguments(mapping, att);
            ar.add(att);
        }
        // Any other mapping name leaves the shared request's value and arguments as they were.
        if ("password".equals(mapping.getName())) {
            att.setValue(value);
        } else if ("currentPassword".equals(mapping.getName())) {
            att.put("currentPassword", value);
        }
    }

    /**
     * Logs an auditevent for PasswordChangeFailure
     *
     * @param spContext The BranoBexContext object
     * @param e         The PasswordPolicyException object that has occurred
     * @param plan      The ProvisionPlan object
     * @param ar        The AccountRequest object
     * @throws GeneralException
     */
    protected void auditPasswordChangeFailure(BranoBexContext spContext, PasswordPolicyException e, ProvisioningPlan plan, ProvisioningPlan.AccountRequest ar) throws GeneralException {
        // Nothing is logged or committed when this audit action is disabled.
        if (Auditor.isEnabled("PasswordChangeFailure")) {
            AuditEvent event = new AuditEvent();
            event.setAction("PasswordChangeFailure");
            event.setSource(spContext.getUserName());
            event.setInterface(AuditEvent.SCIMResource.Account.toString());
            event.setTarget(plan.getIdentity().getName());
            event.setAccountName(ar.getNativeIdentity());
            event.setApplication(ar.getApplication());
            event.setInstance(ar.getInstance());
            event.setAttribute("audit_password_change_failure_error_msg", e.getMessage());

            Auditor.log(event);
            // The commit stores the event before the caller rethrows the policy exception, which
            // fails the request.
            spContext.commitTransaction();
        }
    }
}
