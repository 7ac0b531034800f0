// Stand-in of the BranoBex platform: runs tasks.
package branobex.api;

import java.util.Date;
import java.util.Map;

import branobex.object.Attributes;
import branobex.object.TaskResult;
import branobex.tools.GeneralException;

/**
 * Runs a task. The stand-in has no task executors: running a task records a completed
 * TaskResult named after the task, holding the task arguments.
 */
public class TaskManager {

    private BranoBexContext _context;

    public TaskManager(BranoBexContext context) {
        _context = context;
    }

    /**
     * Runs the named task.
     *
     * @param name The task name
     * @param args The task arguments, kept as the result's attributes
     * @return The stored TaskResult
     */
    public TaskResult run(String name, Map<String, Object> args) throws GeneralException {
        if (name == null) {
            throw new GeneralException("A task name is required.");
        }
        TaskResult result = new TaskResult();
        result.setName(name);
        result.setLauncher(_context.getUserName());
        Attributes<String, Object> attributes = new Attributes<>();
        if (args != null) {
            attributes.putAll(args);
        }
        result.setAttributes(attributes);
        result.setCompleted(new Date());
        result.setCompletionStatus("Success");
        _context.saveObject(result);
        _context.commitTransaction();
        return result;
    }
}
