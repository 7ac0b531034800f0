// Stand-in of the BranoBex platform: the kinds of task items.
package branobex.object;

/**
 * Holds the kinds of tasks a TaskResult can come from.
 */
public class TaskItemDefinition {

    /**
     * The kind of a task.
     */
    public enum Type {
        Workflow,
        LCM
    }
}
