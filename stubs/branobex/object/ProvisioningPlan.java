// Stand-in of the BranoBex platform: a request to change an identity and its accounts.
package branobex.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.tools.GeneralException;
import branobex.tools.xml.AbstractXmlObject;

/**
 * A request to change an identity: one AccountRequest per application, the application "IIQ"
 * standing for the identity itself.
 */
public class ProvisioningPlan extends AbstractXmlObject {

    /**
     * What an AttributeRequest does with its value.
     */
    public enum Operation {
        Set,
        Add,
        Remove
    }

    /**
     * A change to one account (or, for "IIQ", to the identity).
     */
    public static class AccountRequest implements Cloneable {

        /**
         * What an AccountRequest does with its account.
         */
        public enum Operation {
            Create,
            Modify,
            Delete,
            Enable,
            Disable,
            Unlock
        }

        private Operation operation;
        private String application;
        private String instance;
        private String nativeIdentity;
        private Attributes<String, Object> arguments;
        private List<AttributeRequest> attributeRequests;
        private ProvisioningResult result;

        public Operation getOperation() {
            return operation;
        }

        public void setOperation(Operation operation) {
            this.operation = operation;
        }

        /**
         * The application name.
         */
        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        /**
         * Returns the Application of this request, null when there is none of that name.
         */
        public Application getApplication(BranoBexContext context) throws GeneralException {
            return (application == null) ? null : context.getObjectByName(Application.class, application);
        }

        public String getInstance() {
            return instance;
        }

        public void setInstance(String instance) {
            this.instance = instance;
        }

        public String getNativeIdentity() {
            return nativeIdentity;
        }

        public void setNativeIdentity(String nativeIdentity) {
            this.nativeIdentity = nativeIdentity;
        }

        public Attributes<String, Object> getArguments() {
            return arguments;
        }

        public void setArguments(Attributes<String, Object> arguments) {
            this.arguments = arguments;
        }

        public List<AttributeRequest> getAttributeRequests() {
            return attributeRequests;
        }

        public void setAttributeRequests(List<AttributeRequest> attributeRequests) {
            this.attributeRequests = attributeRequests;
        }

        public void add(AttributeRequest request) {
            if (attributeRequests == null) {
                attributeRequests = new ArrayList<AttributeRequest>();
            }
            attributeRequests.add(request);
        }

        /**
         * Returns the first attribute request of that name, null when there is none.
         */
        public AttributeRequest getAttributeRequest(String name) {
            if (attributeRequests != null && name != null) {
                for (AttributeRequest request : attributeRequests) {
                    if (request != null && name.equals(request.getName())) {
                        return request;
                    }
                }
            }
            return null;
        }

        public ProvisioningResult getResult() {
            return result;
        }

        public void setResult(ProvisioningResult result) {
            this.result = result;
        }

        /**
         * Returns a copy with its own arguments map and attribute request list; the attribute
         * requests themselves are shared.
         */
        @Override
        public AccountRequest clone() {
            try {
                AccountRequest copy = (AccountRequest)super.clone();
                if (arguments != null) {
                    copy.arguments = new Attributes<String, Object>(arguments);
                }
                if (attributeRequests != null) {
                    copy.attributeRequests = new ArrayList<AttributeRequest>(attributeRequests);
                }
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A change to one attribute of an account or identity.
     */
    public static class AttributeRequest {

        private String name;
        private Object value;
        private ProvisioningPlan.Operation operation;
        private Attributes<String, Object> arguments;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public ProvisioningPlan.Operation getOperation() {
            return operation;
        }

        public void setOperation(ProvisioningPlan.Operation operation) {
            this.operation = operation;
        }

        public Attributes<String, Object> getArguments() {
            return arguments;
        }

        public void setArguments(Attributes<String, Object> arguments) {
            this.arguments = arguments;
        }

        /**
         * Sets an argument, creating the map on first use.
         */
        public void put(String name, Object value) {
            if (arguments == null) {
                arguments = new Attributes<String, Object>();
            }
            arguments.put(name, value);
        }
    }

    private Identity identity;
    private Source source;
    private Attributes<String, Object> arguments;
    private List<AccountRequest> accountRequests;
    private ProvisioningResult result;

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Attributes<String, Object> getArguments() {
        return arguments;
    }

    public void setArguments(Attributes<String, Object> arguments) {
        this.arguments = arguments;
    }

    /**
     * Sets an argument, creating the map on first use.
     */
    public void put(String name, Object value) {
        if (arguments == null) {
            arguments = new Attributes<String, Object>();
        }
        arguments.put(name, value);
    }

    /**
     * Returns the string form of an argument, null when there is none.
     */
    public String getString(String name) {
        return (arguments == null) ? null : arguments.getString(name);
    }

    public List<AccountRequest> getAccountRequests() {
        return accountRequests;
    }

    public void setAccountRequests(List<AccountRequest> accountRequests) {
        this.accountRequests = accountRequests;
    }

    public void add(AccountRequest request) {
        if (accountRequests == null) {
            accountRequests = new ArrayList<AccountRequest>();
        }
        accountRequests.add(request);
    }

    /**
     * Returns the account requests for the application, an empty list when there are none.
     */
    public List<AccountRequest> getAccountRequests(String appName) {
        List<AccountRequest> requests = new ArrayList<AccountRequest>();
        if (accountRequests != null) {
            for (AccountRequest request : accountRequests) {
                if (request != null && appName != null && appName.equals(request.getApplication())) {
                    requests.add(request);
                }
            }
        }
        return requests;
    }

    /**
     * Returns the request for the identity itself (application "IIQ"), null when there is none.
     */
    public AccountRequest getIIQAccountRequest() {
        List<AccountRequest> requests = getAccountRequests("IIQ");
        return requests.isEmpty() ? null : requests.get(0);
    }

    public ProvisioningResult getResult() {
        return result;
    }

    public void setResult(ProvisioningResult result) {
        this.result = result;
    }

    /**
     * Fills this plan from plain maps, as parsed from JSON: "identity" (an identity name, looked
     * up in the current context; null when unknown), "source", "arguments" and
     * "accountRequests", a list of maps with "operation", "application", "instance",
     * "nativeIdentity", "arguments" and "attributeRequests", a list of maps with "name",
     * "value", "operation" and "arguments". Operations are given by constant name.
     */
    @SuppressWarnings("unchecked")
    public void fromMap(Map<String, Object> map) throws GeneralException {
        if (map == null) {
            return;
        }
        Object identityName = map.get("identity");
        if (identityName != null) {
            BranoBexContext context = BranoBexFactory.getCurrentContext();
            identity = (context == null) ? null : context.getObjectByName(Identity.class, identityName.toString());
        }
        if (map.get("source") != null) {
            source = Source.valueOf(map.get("source").toString());
        }
        arguments = toAttributes(map.get("arguments"));
        if (map.get("accountRequests") instanceof List) {
            for (Object o : (List<Object>)map.get("accountRequests")) {
                if (o instanceof Map) {
                    add(toAccountRequest((Map<String, Object>)o));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static AccountRequest toAccountRequest(Map<String, Object> map) {
        AccountRequest request = new AccountRequest();
        if (map.get("operation") != null) {
            request.setOperation(AccountRequest.Operation.valueOf(map.get("operation").toString()));
        }
        request.setApplication(toStr(map.get("application")));
        request.setInstance(toStr(map.get("instance")));
        request.setNativeIdentity(toStr(map.get("nativeIdentity")));
        request.setArguments(toAttributes(map.get("arguments")));
        if (map.get("attributeRequests") instanceof List) {
            for (Object o : (List<Object>)map.get("attributeRequests")) {
                if (o instanceof Map) {
                    Map<String, Object> attrMap = (Map<String, Object>)o;
                    AttributeRequest attrRequest = new AttributeRequest();
                    attrRequest.setName(toStr(attrMap.get("name")));
                    attrRequest.setValue(attrMap.get("value"));
                    if (attrMap.get("operation") != null) {
                        attrRequest.setOperation(Operation.valueOf(attrMap.get("operation").toString()));
                    }
                    attrRequest.setArguments(toAttributes(attrMap.get("arguments")));
                    request.add(attrRequest);
                }
            }
        }
        return request;
    }

    @SuppressWarnings("unchecked")
    private static Attributes<String, Object> toAttributes(Object value) {
        return (value instanceof Map) ? new Attributes<String, Object>((Map<String, Object>)value) : null;
    }

    private static String toStr(Object value) {
        return (value == null) ? null : value.toString();
    }
}
