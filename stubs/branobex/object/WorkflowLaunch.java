// Stand-in of the BranoBex platform: the outcome of launching a workflow.
package branobex.object;

/**
 * The outcome of launching a workflow: the TaskResult it stored.
 */
public class WorkflowLaunch {

    private TaskResult taskResult;

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }
}
