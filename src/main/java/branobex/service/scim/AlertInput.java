/*
 * Holds three attribute maps read from the AlertInput SCIM extension. The general input is checked
 * by AlertService for processImmediately. The aggregation and processor task inputs are each run
 * through TaskManager by their name entry when non-empty.
 */
package branobex.service.scim;

import branobex.object.Attributes;

public class AlertInput {
    private Attributes<String, Object> input;
    private Attributes<String, Object> aggregationTaskInput;
    private Attributes<String, Object> processorTaskInput;

    public Attributes<String, Object> getInput() {
        return input;
    }

    public void setInput(Attributes<String, Object> input) {
        this.input = input;
    }

    public Attributes<String, Object> getAggregationTaskInput() {
        return aggregationTaskInput;
    }

    public void setAggregationTaskInput(Attributes<String, Object> aggregationTaskInput) {
        this.aggregationTaskInput = aggregationTaskInput;
    }

    public Attributes<String, Object> getProcessorTaskInput() {
        return processorTaskInput;
    }

    public void setProcessorTaskInput(Attributes<String, Object> processorTaskInput) {
        this.processorTaskInput = processorTaskInput;
    }
}
