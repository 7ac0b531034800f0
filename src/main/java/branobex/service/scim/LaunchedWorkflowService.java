/*
 * Exposes launched workflows as SCIM resources backed by TaskResult objects whose type is Workflow
 * or LCM. Reads look up one TaskResult by name or id, and list queries get the same type
 * restriction added. Creating a resource launches a workflow instead of saving the new TaskResult.
 * The mapper first copies the request onto it, and its name and attributes become the workflow
 * name and arguments. Updates are not supported.
 */
package branobex.service.scim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Attributes;
import branobex.object.AuditEvent;
import branobex.object.Filter;
import branobex.object.QueryOptions;
import branobex.object.BranoBexObject;
import branobex.object.TaskItemDefinition;
import branobex.object.TaskResult;
import branobex.object.Workflow;
import branobex.object.WorkflowLaunch;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class LaunchedWorkflowService extends BaseSCIMService<TaskResult, Resource> {

    private static final Log log = LogFactory.getLog(LaunchedWorkflowService.class);

    public LaunchedWorkflowService(ServerContext context) {
        super(context);
    }

    @Override
    protected TaskResult getObject(String idOrName) throws GeneralException, SCIMObjectNotFoundException {
        // Which column identifies the resource depends on the server context's lookup mode, so the
        // same path segment can be a name or an id.
        Filter nameOrIdFilter = null;
        if (_context.shouldLookupByName()) {
            nameOrIdFilter = Filter.eq("name", idOrName);
        } else {
            nameOrIdFilter = Filter.eq("id", idOrName);
        }

        // The type filter keeps ordinary task results from being returned under this resource type
        // even when the name or id matches.
        QueryOptions qo = new QueryOptions(
                nameOrIdFilter,
                getWorkflowTypeFilter()
        );

        List<TaskResult> taskResults = _context.getContext().getObjects(TaskResult.class, qo);
        // Zero matches and more than one match both end as not found, so the caller never gets an
        // arbitrary pick among duplicates.
        if (Util.isEmpty(taskResults)) {
            throw new SCIMObjectNotFoundException("Resource " + idOrName + " not found.");
        } else if (taskResults.size() > 1) {
            throw new SCIMObjectNotFoundException("Resource " + idOrName + " exists more than once.");
        }

        return taskResults.get(0);
    }

    @Override
    public Resource getResource(String nameOrId, String attributes,
                                String excludedAttributes,
                                String ifNoneMatchEtag, boolean auditEnabled) throws GeneralException, SCIMException {
        TaskResult obj = getObject(nameOrId);
        // Validation runs before mapping, so an ETag match or other rejection avoids building the
        // resource.
        validateGet(obj, nameOrId, ifNoneMatchEtag);

        ServerMapper mapper = new ServerMapper(_context);
        Resource result = mapper.build(obj, "LaunchedWorkflow", attributes, excludedAttributes);

        // The audit event is written only after the resource was built, so a failed read leaves no
        // read event.
        if (auditEnabled) {
            SCIMUtil.audit(_context, "read", getSCIMResource(), getAuditEventName(obj));
        }
        return result;
    }

    @Override
    protected String getResourceType() { return "LaunchedWorkflow"; }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() { return AuditEvent.SCIMResource.LaunchedWorkflow; }

    @Override
    protected Resource update(Resource resource,
                              TaskResult obj,
                              String nameOrId,
                              String attributes,
                              String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return TaskResult.class;
    }

    @Override
    protected void validateCreate(Resource resource) throws GeneralException, SCIMException {
        // Only checks that a Workflow with the requested workflowName exists; the launch in create
        // uses the name the mapper writes onto the TaskResult.
        String name = resource.getStringValue("urn:ietf:params:scim:schemas:branobex:1.0:LaunchedWorkflow", "workflowName");
        Workflow workflow = _context.getContext().getObjectByName(Workflow.class, name);

        if (workflow == null) {
            throw new SCIMObjectNotFoundException("Resource Workflow " + name + " not found.");
        }
    }

    @Override
    protected TaskResult createObject(Resource resource) { return new TaskResult(); }

    @Override
    protected Resource create(Resource resource, TaskResult obj, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException {
        ServerMapper mapper = new ServerMapper(_context);
        // The mapper fills the empty TaskResult from the request; its name then serves as the
        // workflow name and its attributes as the workflow arguments.
        mapper.apply(getResourceType(), resource, obj);

        String wfName = obj.getName();
        // the workflow arguments must be a map, not null
        if (obj.getAttributes() == null) {
            obj.setAttributes(new Attributes());
        }

        // The launch service receives the arguments under the workflowArgs key of its input map.
        Map<String, Object> inputs = new HashMap<>();
        inputs.put("workflowArgs", obj.getAttributes());
        branobex.service.WorkflowService wfService = new branobex.service.WorkflowService(_context.getContext());

        WorkflowLaunch launch;
        try {
            launch = wfService.launch(wfName, inputs);
        } catch (Exception e) {
            // Any failure during launch, checked or unchecked, is reported to the client as a bad
            // request with an invalid value.
            throw new SCIMBadRequestException(e, ErrorResponse.ScimType.INVALID_VALUE);
        }

        if (launch != null) {
            // The response describes the TaskResult of the launch, not the TaskResult built from
            // the request.
            return mapper.build(launch.getTaskResult(), getResourceType(), attributes, excludedAttributes);
        } else {
            throw new SCIMException("The launched workflow object is null");
        }
    }

    @Override
    protected QueryOptions buildQueryOptions(String filter,
                                             String sortBy,
                                             String sortOrder,
                                             int start,
                                             int limit)
            throws GeneralException, SCIMException {

        // Sorting, paging and the client filter come from the base class; the type restriction is
        // added on top so every list matches getObject.
        QueryOptions qo = super.buildQueryOptions(filter, sortBy, sortOrder, start, limit);
        qo.add(getWorkflowTypeFilter());

        return qo;
    }

    /**
     * Workflow and LCM are the two task types treated as launched workflows.
     */
    protected Filter getWorkflowTypeFilter() {
        return Filter.or(
                Filter.eq("type", TaskItemDefinition.Type.Workflow),
                Filter.eq("type", TaskItemDefinition.Type.LCM)
        );
    }

}
