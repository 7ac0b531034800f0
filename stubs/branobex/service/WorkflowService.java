// Stand-in of the BranoBex platform: launches workflows.
package branobex.service;

import java.util.Date;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.object.Attributes;
import branobex.object.TaskItemDefinition;
import branobex.object.TaskResult;
import branobex.object.Workflow;
import branobex.object.WorkflowLaunch;
import branobex.tools.GeneralException;

/**
 * Launches a workflow. The stand-in runs no workflow steps: a launch records a completed
 * TaskResult of type Workflow named after the workflow (numbered while that name is taken),
 * holding the workflow arguments.
 */
public class WorkflowService {

    private BranoBexContext _context;

    public WorkflowService(BranoBexContext context) {
        _context = context;
    }

    /**
     * Launches the named workflow.
     *
     * @param workflowName The name of a stored Workflow
     * @param inputs The launch inputs; "workflowArgs" holds the workflow arguments (a Map)
     * @return The launch, holding the stored TaskResult
     * @throws GeneralException There is no Workflow of that name
     */
    public WorkflowLaunch launch(String workflowName, Map<String, Object> inputs) throws GeneralException {
        Workflow workflow = (workflowName == null) ? null : _context.getObjectByName(Workflow.class, workflowName);
        if (workflow == null) {
            throw new GeneralException("Workflow " + workflowName + " not found.");
        }

        Attributes<String, Object> args = new Attributes<>();
        Object workflowArgs = (inputs == null) ? null : inputs.get("workflowArgs");
        if (workflowArgs instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) workflowArgs).entrySet()) {
                args.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }

        TaskResult result = new TaskResult();
        String name = workflow.getName();
        for (int i = 2; _context.getObjectByName(TaskResult.class, name) != null; i++) {
            name = workflow.getName() + " (" + i + ")";
        }
        result.setName(name);
        result.setType(TaskItemDefinition.Type.Workflow);
        result.setLauncher(_context.getUserName());
        result.setAttributes(args);
        result.setCompleted(new Date());
        result.setCompletionStatus("Success");
        _context.saveObject(result);
        _context.commitTransaction();

        WorkflowLaunch launch = new WorkflowLaunch();
        launch.setTaskResult(result);
        return launch;
    }
}
