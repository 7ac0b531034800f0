// Stand-in of the BranoBex platform: a violation of a policy by an identity.
package branobex.object;

/**
 * A violation of a policy constraint by an identity.
 */
public class PolicyViolation extends BranoBexObject {

    private Identity identity;
    private String policyName;
    private String constraintName;
    private String status;
    private Attributes<String, Object> arguments;

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getConstraintName() {
        return constraintName;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Attributes<String, Object> getArguments() {
        return arguments;
    }

    public void setArguments(Attributes<String, Object> arguments) {
        this.arguments = arguments;
    }

    /**
     * Returns an argument, null when there is none.
     */
    public Object getArgument(String name) {
        return (arguments == null) ? null : arguments.get(name);
    }

    /**
     * Sets an argument, creating the map on first use.
     */
    public void setArgument(String name, Object value) {
        if (arguments == null) {
            arguments = new Attributes<String, Object>();
        }
        arguments.put(name, value);
    }
}
