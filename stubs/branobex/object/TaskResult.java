// Stand-in of the BranoBex platform: the result of a task or workflow.
package branobex.object;

import java.util.Date;

/**
 * The result of a task or a workflow. Its values live in the attributes map.
 */
public class TaskResult extends BranoBexObject {

    private TaskItemDefinition.Type type;
    private String launcher;
    private Date completed;
    private String completionStatus;

    /**
     * A task result starts with an empty map of values.
     */
    public TaskResult() {
        setAttributes(new Attributes<String, Object>());
    }

    public TaskItemDefinition.Type getType() {
        return type;
    }

    public void setType(TaskItemDefinition.Type type) {
        this.type = type;
    }

    /**
     * The name of the user who launched it.
     */
    public String getLauncher() {
        return launcher;
    }

    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    public Date getCompleted() {
        return completed;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public String getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(String completionStatus) {
        this.completionStatus = completionStatus;
    }
}
