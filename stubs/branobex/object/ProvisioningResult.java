// Stand-in of the BranoBex platform: the outcome of provisioning a plan or request.
package branobex.object;

import java.util.List;

import branobex.tools.Message;

/**
 * The outcome of provisioning: status "committed", "failed" or "queued", and the errors.
 */
public class ProvisioningResult {

    private String status;
    private List<Message> errors;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCommitted() {
        return "committed".equals(status);
    }

    public boolean isFailed() {
        return "failed".equals(status);
    }

    public boolean isQueued() {
        return "queued".equals(status);
    }

    public List<Message> getErrors() {
        return errors;
    }

    public void setErrors(List<Message> errors) {
        this.errors = errors;
    }
}
