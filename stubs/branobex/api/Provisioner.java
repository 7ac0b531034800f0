// Stand-in of the BranoBex platform: compiles provisioning plans and applies them to the store.
package branobex.api;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.BranoBexObject;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningProject;
import branobex.object.ProvisioningResult;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;
import branobex.tools.Reflection;
import branobex.tools.Util;

/**
 * Provisioning on the in-memory store.
 * <p>
 * compile groups the account requests of a plan by application: the project's master plan is
 * the given plan, and each application gets a plan of its own with the plan's identity and
 * arguments and that application's requests.
 * <p>
 * execute applies every request to the store. The application "IIQ" is the identity itself
 * (Create, Modify, Delete): an attribute request sets the bean property of that name (a
 * reference such as manager is given by name or id), anything else goes into the attributes
 * map. Other applications change the identity's Link (Create, Modify, Enable, Disable, Unlock,
 * Delete), found by the plan argument "scimAccountId" (the link id) when present, else by
 * identity, application, instance and native identity; a new Link is named by its native
 * identity. "displayName" and "password" requests set those Link properties, the others its
 * attributes; a password request without a value is left out. A password request whose
 * arguments hold checkPolicy=true, and the password of a new identity, must pass the
 * PasswordPolice; on a Create that check comes after the new object is saved, so that the
 * caller can find and delete it. Each plan of a project that ran gets a committed
 * ProvisioningResult.
 */
public class Provisioner {

    /**
     * The application name standing for the identity itself.
     */
    public static final String IDENTITY_APPLICATION = "IIQ";

    /**
     * Plan argument naming the Link (its id) an account request is about.
     */
    public static final String ARG_ACCOUNT_ID = "scimAccountId";

    private BranoBexContext _context;
    private boolean _noLinkUpdate;
    private boolean _triggerSnapshots;

    public Provisioner(BranoBexContext context) {
        _context = context;
    }

    /**
     * Kept; the stand-in has no separate link refresh to skip.
     */
    public void setNoLinkUpdate(boolean noLinkUpdate) {
        _noLinkUpdate = noLinkUpdate;
    }

    /**
     * Kept; the stand-in takes no identity snapshots.
     */
    public void setTriggerSnapshots(boolean triggerSnapshots) {
        _triggerSnapshots = triggerSnapshots;
    }

    /**
     * Groups the plan's account requests by application.
     */
    public ProvisioningProject compile(ProvisioningPlan plan) throws GeneralException {
        Map<String, ProvisioningPlan> byApplication = new LinkedHashMap<>();
        for (AccountRequest request : Util.safeIterable(plan.getAccountRequests())) {
            if (request == null) {
                continue;
            }
            if (Util.isNullOrEmpty(request.getApplication())) {
                throw new GeneralException("An account request names no application.");
            }
            ProvisioningPlan appPlan = byApplication.get(request.getApplication());
            if (appPlan == null) {
                appPlan = new ProvisioningPlan();
                appPlan.setIdentity(plan.getIdentity());
                appPlan.setSource(plan.getSource());
                if (plan.getArguments() != null) {
                    appPlan.setArguments(new Attributes<>(plan.getArguments()));
                }
                byApplication.put(request.getApplication(), appPlan);
            }
            appPlan.add(request);
        }

        ProvisioningProject project = new ProvisioningProject();
        project.setMasterPlan(plan);
        project.setPlans(new ArrayList<>(byApplication.values()));
        return project;
    }

    /**
     * Applies the project's plans to the store.
     *
     * @throws PasswordPolicyException A password breaks the policy
     * @throws GeneralException Any other failure
     */
    public void execute(ProvisioningProject project) throws GeneralException {
        for (ProvisioningPlan plan : Util.safeIterable(project.getPlans())) {
            for (AccountRequest request : Util.safeIterable(plan.getAccountRequests())) {
                if (IDENTITY_APPLICATION.equals(request.getApplication())) {
                    executeIdentity(plan, request);
                } else {
                    executeLink(plan, request);
                }
            }
            _context.commitTransaction();
            plan.setResult(committed());
        }
        if (project.getMasterPlan() != null) {
            project.getMasterPlan().setResult(committed());
        }
    }

    private ProvisioningResult committed() {
        ProvisioningResult result = new ProvisioningResult();
        result.setStatus("committed");
        return result;
    }

    /**
     * Creates, changes or deletes the identity of the plan.
     */
    private void executeIdentity(ProvisioningPlan plan, AccountRequest request) throws GeneralException {
        Identity identity = plan.getIdentity();
        if (identity == null) {
            throw new GeneralException("The plan has no identity.");
        }
        AccountRequest.Operation op = request.getOperation();
        if (AccountRequest.Operation.Create.equals(op)) {
            applyAttributes(identity, request);
            _context.saveObject(identity);
            _context.commitTransaction();
            // Checked once the identity is saved, so that a failing create can be cleaned up.
            AttributeRequest password = request.getAttributeRequest("password");
            if (password != null && password.getValue() != null) {
                new PasswordPolice(_context).checkPassword(identity, Util.otos(password.getValue()));
            }
        } else if (AccountRequest.Operation.Modify.equals(op)) {
            requireSaved(identity);
            checkPasswords(request, identity, null);
            applyAttributes(identity, request);
            _context.saveObject(identity);
        } else if (AccountRequest.Operation.Delete.equals(op)) {
            requireSaved(identity);
            QueryOptions qo = new QueryOptions(Filter.eq("identity.id", identity.getId()));
            for (Link link : _context.getObjects(Link.class, qo)) {
                _context.removeObject(link);
            }
            _context.removeObject(identity);
        } else {
            throw new GeneralException("Operation " + op + " is not supported for identities.");
        }
    }

    private void requireSaved(Identity identity) throws GeneralException {
        if (identity.getId() == null || _context.getObjectById(Identity.class, identity.getId()) == null) {
            throw new GeneralException("Identity " + identity.getName() + " not found.");
        }
    }

    /**
     * Creates, changes or deletes a Link of the plan's identity.
     */
    private void executeLink(ProvisioningPlan plan, AccountRequest request) throws GeneralException {
        Application application = request.getApplication(_context);
        if (application == null) {
            throw new GeneralException("Application " + request.getApplication() + " not found.");
        }
        AccountRequest.Operation op = request.getOperation();
        if (AccountRequest.Operation.Create.equals(op)) {
            Identity identity = plan.getIdentity();
            if (identity == null || identity.getId() == null) {
                throw new GeneralException("An account needs a stored identity.");
            }
            if (Util.isNullOrEmpty(request.getNativeIdentity())) {
                throw new GeneralException("An account needs a native identity.");
            }
            QueryOptions qo = new QueryOptions();
            qo.addFilter(Filter.eq("application.id", application.getId()));
            qo.addFilter(Filter.eq("nativeIdentity", request.getNativeIdentity()));
            if (request.getInstance() != null) {
                qo.addFilter(Filter.eq("instance", request.getInstance()));
            }
            if (_context.countObjects(Link.class, qo) > 0) {
                throw new GeneralException("Account " + request.getNativeIdentity() + " already exists on "
                        + application.getName() + ".");
            }
            Link link = new Link();
            link.setName(request.getNativeIdentity());
            link.setIdentity(identity);
            link.setApplication(application);
            link.setNativeIdentity(request.getNativeIdentity());
            link.setInstance(request.getInstance());
            applyAttributes(link, request);
            _context.saveObject(link);
            _context.commitTransaction();
            // Checked once the link is saved, so that a failing create can be cleaned up.
            checkPasswords(request, null, link);
            return;
        }

        Link link = findLink(plan, request, application);
        if (link == null) {
            throw new GeneralException("Account " + request.getNativeIdentity() + " not found on "
                    + application.getName() + ".");
        }
        if (AccountRequest.Operation.Modify.equals(op)) {
            checkPasswords(request, null, link);
            applyAttributes(link, request);
        } else if (AccountRequest.Operation.Enable.equals(op)) {
            link.setDisabled(false);
        } else if (AccountRequest.Operation.Disable.equals(op)) {
            link.setDisabled(true);
        } else if (AccountRequest.Operation.Unlock.equals(op)) {
            link.setLocked(false);
        } else if (AccountRequest.Operation.Delete.equals(op)) {
            _context.removeObject(link);
            return;
        } else {
            throw new GeneralException("Operation " + op + " is not supported for accounts.");
        }
        _context.saveObject(link);
    }

    private Link findLink(ProvisioningPlan plan, AccountRequest request, Application application)
            throws GeneralException {
        String linkId = plan.getString(ARG_ACCOUNT_ID);
        if (Util.isNotNullOrEmpty(linkId)) {
            return _context.getObjectById(Link.class, linkId);
        }
        return new IdentityService(_context).getLink(plan.getIdentity(), application, request.getInstance(),
                request.getNativeIdentity());
    }

    /**
     * Checks the password requests that ask for it (argument checkPolicy=true).
     */
    private void checkPasswords(AccountRequest request, Identity identity, Link link) throws GeneralException {
        for (AttributeRequest attr : Util.safeIterable(request.getAttributeRequests())) {
            if (attr != null && "password".equals(attr.getName()) && attr.getValue() != null
                    && Util.getBoolean(attr.getArguments(), "checkPolicy")) {
                PasswordPolice police = new PasswordPolice(_context);
                if (link != null) {
                    police.checkPassword(link, Util.otos(attr.getValue()));
                } else {
                    police.checkPassword(identity, Util.otos(attr.getValue()));
                }
            }
        }
    }

    /**
     * Applies the attribute requests to the object: to the Identity bean property of the name or
     * to its attributes; to a Link's displayName and password or to its attributes.
     */
    private void applyAttributes(BranoBexObject obj, AccountRequest request) throws GeneralException {
        for (AttributeRequest attr : Util.safeIterable(request.getAttributeRequests())) {
            if (attr == null || attr.getName() == null || ("password".equals(attr.getName()) && attr.getValue() == null)) {
                continue;
            }
            String name = attr.getName();
            PropertyDescriptor pd = (obj instanceof Identity) ? identityProperty(name) : null;
            if (obj instanceof Link && ("displayName".equals(name) || "password".equals(name))) {
                pd = property(Link.class, name);
            }
            if (pd != null) {
                Method getter = pd.getReadMethod();
                Method setter = pd.getWriteMethod();
                Type type = setter.getGenericParameterTypes()[0];
                Object value = convert(type, attr.getValue(), name);
                if (attr.getOperation() != null && attr.getOperation() != ProvisioningPlan.Operation.Set) {
                    value = combine(Reflection.invoke(getter, obj), value, attr.getOperation());
                }
                Reflection.invoke(setter, obj, value);
            } else {
                obj.setAttribute(name, combine(obj.getAttribute(name), attr.getValue(), attr.getOperation()));
            }
        }
    }

    /**
     * Returns the writable Identity bean property of the name; null for none and for the fields
     * the store keeps (id, created, modified, attributes).
     */
    private PropertyDescriptor identityProperty(String name) throws GeneralException {
        if ("id".equals(name) || "created".equals(name) || "modified".equals(name) || "attributes".equals(name)) {
            return null;
        }
        return property(Identity.class, name);
    }

    private PropertyDescriptor property(Class<?> cls, String name) throws GeneralException {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
                if (pd.getName().equals(name) && pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                    return pd;
                }
            }
            return null;
        } catch (IntrospectionException e) {
            throw new GeneralException(e);
        }
    }

    /**
     * Converts a request value to a property type: references by name (or id), booleans and
     * strings from their string form.
     */
    @SuppressWarnings("unchecked")
    private Object convert(Type type, Object value, String name) throws GeneralException {
        Class<?> raw = Reflection.rawClass(type);
        if (BranoBexObject.class.isAssignableFrom(raw)) {
            return resolve((Class<? extends BranoBexObject>) raw, value, name);
        }
        if (List.class.isAssignableFrom(raw) && type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (value == null) {
                return null;
            }
            List<Object> list = new ArrayList<>();
            for (Object element : (List<Object>) Util.asList(value)) {
                list.add(convert(elementType, element, name));
            }
            return list;
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return (value == null && raw == Boolean.class) ? null : Util.otob(value);
        }
        if (raw == String.class) {
            return Util.otos(value);
        }
        if (value == null || raw.isInstance(value)) {
            return value;
        }
        throw new GeneralException("Invalid value for " + name + ": " + value);
    }

    /**
     * Finds the referenced object by name, else by id.
     */
    private BranoBexObject resolve(Class<? extends BranoBexObject> cls, Object value, String name)
            throws GeneralException {
        if (value == null || cls.isInstance(value)) {
            return (BranoBexObject) value;
        }
        String key = value.toString();
        BranoBexObject obj = _context.getObjectByName(cls, key);
        if (obj == null) {
            obj = _context.getObjectById(cls, key);
        }
        if (obj == null) {
            throw new GeneralException("Invalid value for " + name + ": no " + cls.getSimpleName() + " " + key);
        }
        return obj;
    }

    /**
     * Set replaces the value; Add and Remove add values to or remove them from the current list.
     */
    @SuppressWarnings("unchecked")
    private Object combine(Object current, Object value, ProvisioningPlan.Operation op) {
        if (op == null || op == ProvisioningPlan.Operation.Set) {
            return value;
        }
        List<Object> list = new ArrayList<>((List<Object>) Util.asList(current));
        for (Object element : (List<Object>) Util.asList(value)) {
            if (op == ProvisioningPlan.Operation.Add && !list.contains(element)) {
                list.add(element);
            } else if (op == ProvisioningPlan.Operation.Remove) {
                list.remove(element);
            }
        }
        return list;
    }
}
