// Stand-in of the BranoBex platform: a compiled provisioning plan.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled plan: the master plan as requested, and one plan per application.
 */
public class ProvisioningProject {

    private ProvisioningPlan masterPlan;
    private List<ProvisioningPlan> plans;
    private List<Question> questions;
    private Attributes<String, Object> attributes;

    /**
     * The plan as it was requested.
     */
    public ProvisioningPlan getMasterPlan() {
        return masterPlan;
    }

    public void setMasterPlan(ProvisioningPlan masterPlan) {
        this.masterPlan = masterPlan;
    }

    /**
     * The plans per application.
     */
    public List<ProvisioningPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<ProvisioningPlan> plans) {
        this.plans = plans;
    }

    /**
     * Returns the plan holding requests for the application, null when there is none.
     */
    public ProvisioningPlan getPlan(String appName) {
        if (plans != null && appName != null) {
            for (ProvisioningPlan plan : plans) {
                if (plan != null && !plan.getAccountRequests(appName).isEmpty()) {
                    return plan;
                }
            }
        }
        return null;
    }

    /**
     * Returns the plans for applications other than "IIQ", the identity itself.
     */
    public List<ProvisioningPlan> getIntegrationPlans() {
        List<ProvisioningPlan> result = new ArrayList<>();
        ProvisioningPlan identityPlan = getPlan("IIQ");
        if (plans != null) {
            for (ProvisioningPlan plan : plans) {
                if (plan != null && plan != identityPlan) {
                    result.add(plan);
                }
            }
        }
        return result;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets an option of the project, creating the map on first use.
     */
    public void put(String name, Object value) {
        if (attributes == null) {
            attributes = new Attributes<String, Object>();
        }
        attributes.put(name, value);
    }
}
