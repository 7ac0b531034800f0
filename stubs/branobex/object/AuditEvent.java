// Stand-in of the BranoBex platform: an entry of the audit log.
package branobex.object;

/**
 * An entry of the audit log: who did what to which target, through which interface.
 */
public class AuditEvent {

    /**
     * The SCIM resources that are audited.
     */
    public enum SCIMResource {
        Account,
        Alert,
        Application,
        CheckedPolicyViolation,
        Entitlement,
        LaunchedWorkflow,
        ObjectConfig,
        PolicyViolation,
        Role,
        TaskResult,
        User,
        Workflow
    }

    private String action;
    private String source;
    private String interfaceName;
    private String target;
    private String accountName;
    private String application;
    private String instance;
    private Attributes<String, Object> attributes;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The user who caused the event.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getInterface() {
        return interfaceName;
    }

    public void setInterface(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets a value, creating the map on first use.
     */
    public void setAttribute(String name, Object value) {
        if (attributes == null) {
            attributes = new Attributes<String, Object>();
        }
        attributes.put(name, value);
    }
}
