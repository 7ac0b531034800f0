package branobex.service.scim;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.Terminator;
import branobex.object.AuditEvent;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.QueryOptions;
import branobex.object.BranoBexObject;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.ListResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.GeneralException;
import branobex.tools.Parser;
import branobex.tools.Util;

/**
 * @param <T> The BranoBexObject being retrieved.
 * @param <R> The Resource being injected (POST).
 */
public abstract class BaseSCIMService<T extends BranoBexObject, R extends Resource> {

    private static final Log log = LogFactory.getLog(BaseSCIMService.class);

    protected ServerContext _context;

    public BaseSCIMService(ServerContext context) {
        this._context = context;
    }

    //////////////////////////////////////////////////////
    //
    // HTTP methods
    //
    //////////////////////////////////////////////////////

    /**
     * @return a Resource built from the object with the given name or id.
     * @throws GeneralException
     * @throws SCIMException
     */
    public Resource getResource(String nameOrId, String attributes, String excludedAttributes, String ifNoneMatchEtag) throws GeneralException, SCIMException {
        // Single reads are audited by default. listResource passes false and writes one audit
        // entry for the whole list instead.
        return getResource(nameOrId, attributes, excludedAttributes, ifNoneMatchEtag, true);
    }

    public Resource getResource(String nameOrId, String attributes, String excludedAttributes, String ifNoneMatchEtag, boolean auditEnabled) throws GeneralException, SCIMException {
        T obj = getObject(nameOrId);
        // Runs before mapping, so an unchanged object throws SCIMNotModifiedException and is
        // neither built nor audited.
        validateGet(obj, nameOrId, ifNoneMatchEtag);
        ServerMapper mapper = new ServerMapper(_context);
        Resource result = mapper.build(obj, getResourceType(), attributes, excludedAttributes);
        if (auditEnabled) {
            SCIMUtil.audit(_context, "read", getSCIMResource(), getAuditEventName(obj));
        }

        return result;
    }

    /**
     *
     * @param r   The resource passed in
     * @return the resource returned by create
     */
    public Resource createResource(R r, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        validateCreate(r);
        // The audit runs only if validation, creation and create all succeed. It takes the name
        // from obj after create has had the chance to fill it in.
        T obj = createObject(r);
        Resource result = create(r, obj, attributes, excludedAttributes);
        SCIMUtil.audit(_context, "create", getSCIMResource(), getAuditEventName(obj));
        return result;
    }

    /**
     *
     * @param nameOrId name or id of the object to update
     * @param r    The schema object to be used as the change
     * @param attributes
     * @param excludedAttributes
     * @return  the resource returned by update
     * @throws GeneralException
     * @throws SCIMException
     */
    public Resource updateResource(String nameOrId, R r, String attributes, String excludedAttributes, String version) throws GeneralException, SCIMException {
        // A version mismatch throws SCIMConflictException before validateUpdate or update runs.
        T obj = getUnmodifiedObject(nameOrId, version);
        validateUpdate(obj, r);
        Resource result = update(r, obj, nameOrId, attributes, excludedAttributes);
        SCIMUtil.audit(_context, "update", getSCIMResource(), getAuditEventName(obj));
        return result;
    }

    public void deleteResource(String nameOrId, String version) throws GeneralException, SCIMException {
        // The name is captured before deletion, because the object is gone when the audit is
        // written.
        String name = deleteObjectNoAudit(nameOrId, version);
        SCIMUtil.audit(_context, "delete", getSCIMResource(), name);
    }


    public ListResponse listResource(String filter,
                                     String sortBy,
                                     String sortOrder,
                                     String startIndex,
                                     String count,
                                     String attributes,
                                     String excludedAttributes)
                                        throws GeneralException, SCIMException {

        int start = Util.atoi(startIndex);
        // the start index is 1-based, so clamp anything lower to 1.
        start = start <= 0 ? 1 : start;
        // A count that parses to 0 falls back to maxResults below. Example: with startIndex "11"
        // and count "10", the query uses firstRow 10 and resultLimit 10.
        int limit = Util.atoi(count);
        int maxResults = SCIMUtil.getSearchMaxResults(_context.getContext());
        //Check if the value of count supplied is less than the max allowed count
        if (limit > maxResults) {
            throw new SCIMBadRequestException("Count value : " + count +
                    " exceeds maximum allowed value : " + maxResults, ErrorResponse.ScimType.TOO_MANY);
        }
        // if count is not set, return only maxResults
        if (limit == 0) {
            limit = maxResults;
        }

        // Build queryOptions based on the attributes and parameters received
        QueryOptions qo = buildQueryOptions(filter, sortBy, sortOrder, start, limit);
        // Both calls use the same options, so the page of ids and the total count share one
        // filter.
        Iterator<Object[]> ids = _context.getContext().search(getQueryClass(), qo, "id");
        int total = _context.getContext().countObjects(getQueryClass(), qo);

        ListResponse response = new ListResponse();
        response.setTotalResults(total);
        // Resources are only returned if count is not set to 0
        if(!Util.nullSafeEq(count,"0")) {
            response.setStartIndex(start);
            // itemsPerPage is set only when more results exist than fit on one page.
            if (total > limit) {
                response.setItemsPerPage(Math.min(limit, Math.max(0, total - start + 1)));
            }
            // Iterate over the result set
            while (ids != null && ids.hasNext()) {
                // Auditing is off here so that listing N resources writes one read audit entry,
                // not N+1.
                Resource resource = getResource((String) ids.next()[0], attributes, excludedAttributes, null, false);
                response.addResource(resource);
            }
        }
        // A list audit carries no object name.
        SCIMUtil.audit(_context, "read", getSCIMResource(), null);
        return response;
    }

    //////////////////////////////////////////////////////
    //
    // Implement these as part of the subclass
    //
    //////////////////////////////////////////////////////
    protected abstract T createObject(R r);

    /**
     * @return resource type scim name (id, displayName, externalId not allowed)
     */
    protected abstract String getResourceType();

    /**
     * @return Audit resource name for this type of object.
     */
    protected abstract AuditEvent.SCIMResource getSCIMResource();

    /**
     * @param r
     * @param obj
     * @param attributes
     * @param excludedAttributes
     * @return object created to report, this is an object that can be mapped into a resource.
     * @throws GeneralException
     * @throws SCIMException
     */
    protected abstract Resource create(R r, T obj, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException;

    /**
     * @param r
     * @param obj
     * @param nameOrId
     * @param attributes
     * @param excludedAttributes
     * @return object updated to report, this is an object that can be mapped into a resource.
     * @throws GeneralException
     * @throws SCIMException
     */
    protected abstract Resource update(R r, T obj, String nameOrId, String attributes, String excludedAttributes)
            throws GeneralException, SCIMException;

    /**
     * @return
     *
     * Get Query class, like
     *   Class<? extends BranoBexObject> queryClass = Identity.class;
     */
    protected abstract Class<? extends BranoBexObject> getQueryClass();


    //////////////////////////////////////////////////////
    //
    // Overridable methods
    //
    //////////////////////////////////////////////////////

    /**
     * Query for an object by name or id.
     */
    protected T getObject(String nameOrId)
        throws GeneralException, SCIMObjectNotFoundException {
        T spo = null;
        // The context decides whether nameOrId is treated as a name or as an id. A miss either way
        // becomes SCIMObjectNotFoundException.
        if (_context.shouldLookupByName(  )) {
            spo = (T) _context.getContext().getObjectByName(getQueryClass(), nameOrId);
        } else {
            spo = (T) _context.getContext().getObjectById(getQueryClass(), nameOrId);
        }
        if (spo == null) {
            throw new SCIMObjectNotFoundException("Resource " + nameOrId + " not found.");
        }
        return spo;
    }

    /**
     * Defaults to the object name. Subclasses override this when another label suits the audit log
     * better.
     */
    protected String getAuditEventName(T obj) {
        return obj.getName();
    }

    /**
     * Can be overridden to further customize the queryOptions
     */
    protected void customize(QueryOptions qo) {
        /* default implementation does nothing */
    }

    /**
     * Throws SCIMNotModifiedException if the object has not changed compared to the given etag.
     * Can be overridden by the subclass to throw exceptions if the object is not in the right state
     * for a get.
     * @throws GeneralException
     * @throws SCIMException
     */
    protected void validateGet(T obj, String nameOrId, String ifNoneMatchEtag)
            throws GeneralException, SCIMException {
        // Get passes true here, while getUnmodifiedObject passes false for the version check on
        // update and delete.
        if (!SCIMUtil.hasNewContent(obj,ifNoneMatchEtag,true )) {
            throw new SCIMNotModifiedException("Resource " + nameOrId + " has not changed.");
        }
    }

    /**
     * This is expected to be overridden by the subclass to throw exceptions if the object is not in the right state
     * for a create.
     * @throws GeneralException
     * @throws SCIMException
     */
    protected void validateCreate(R r)
            throws GeneralException, SCIMException {
    }


    /**
     * This is expected to be overridden by the subclass to throw exceptions if the object is not in the right state
     * for an update.  This is called after we have retrieved the object and determined etag changes.
     * @throws GeneralException
     * @throws SCIMException
     */
    protected void validateUpdate(T obj, R r)
            throws GeneralException, SCIMException {
    }

    protected String deleteObjectNoAudit(String nameOrId, String version)
            throws GeneralException, SCIMException {

        T obj = null;
        try {
            obj = getUnmodifiedObject(nameOrId, version);
        } catch (SCIMConflictException sce) {
            // a version mismatch on delete is reported as a failed precondition
            throw new SCIMPreconditionException(sce.getMessage());
        }
        String name = obj.getName();
        // Identities are removed through a Delete provisioning plan. Every other type is deleted
        // directly via the Terminator.
        if ( obj instanceof Identity ) {
            Identity user = (Identity)obj;
            // Delete the Identity through a provisioning plan
            ProvisioningBridge bridge = ProvisioningBridge.create(_context, this);
            ProvisioningPlan plan = bridge.buildPlan(user, "IIQ", ProvisioningPlan.AccountRequest.Operation.Delete);
            bridge.setupAndExecutePlan(plan, null, nameOrId, ProvisioningPlan.AccountRequest.Operation.Delete, true);
        } else {
            Terminator arnold = new Terminator(_context.getContext());
            arnold.deleteObject(obj);
        }
        return name;
    }

    protected T getUnmodifiedObject(String nameOrId, String version)
            throws GeneralException, SCIMException {
        T obj = getObject(nameOrId);
        // A changed object raises a conflict. deleteObjectNoAudit converts that into a
        // precondition failure.
        if (SCIMUtil.hasNewContent(obj, version, false)) {
            throw new SCIMConflictException("Resource " + nameOrId + " has changed.");
        }

        return obj;
    }


    /**
     * Build the query options for the objects.
     * @param filter the scim filter passed into the interface
     * @param sortBy This should be the externalId/attributeName
     * @param sortOrder ascending/descending
     * @param start 1-based start index.  QueryOptions firstRow is 0 based
     * @param limit maximum number of results
     * @return
     */
    protected QueryOptions buildQueryOptions(String filter, String sortBy, String sortOrder, int start, int limit)
            throws GeneralException, SCIMException {
        QueryOptions qo = new QueryOptions();
        // Distinct results keep ids from repeating when a mapped filter joins across collections.
        qo.setDistinct(true);

        // Subclass customization
        customize(qo);

        if (Util.isNotNullOrEmpty(filter)) {
            try {
                // mapFilter rewrites the compiled filter in place before it is added. Only parse
                // errors become INVALID_FILTER; other exceptions propagate unchanged.
                Filter f = SCIMFilter.compile(filter);
                FilterMapper mapper = new FilterMapper(_context, new ServerMappingConfiguration(_context.getContext()),
                        getResourceType());
                mapper.mapFilter(f);
                qo.addFilter(f);
            } catch (Parser.ParseException e) {
                throw new SCIMBadRequestException("Invalid filter:" + filter, ErrorResponse.ScimType.INVALID_FILTER);
            }
        }
        // SCIM startIndex is 1-based and firstRow is 0-based, so startIndex 1 becomes row 0.
        qo.setFirstRow(start - 1);
        qo.setResultLimit(limit);

        if (!Util.isNullOrEmpty(sortBy)) {
            // sortBy must name both a schema attribute and a mapped property, otherwise the
            // request is rejected.
            SchemaAttribute attribute = SCIMUtil.getSchemaAttribute(sortBy, getResourceType(), _context);
            if (attribute == null) {
                throw new SCIMBadRequestException("Invalid filter, attribute not found:" + sortBy,
                        ErrorResponse.ScimType.INVALID_FILTER);
            }
            // Mapping used to construct the QueryOptions
            AttributeMapping mapping = new ServerMappingConfiguration(_context.getContext()).getAttributeMapping(sortBy, getResourceType(), _context);
            if ( mapping == null ) {
                throw new SCIMBadRequestException("Invalid filter, attribute has no mapping:" + sortBy,
                        ErrorResponse.ScimType.INVALID_FILTER);
            }

            if (attribute != null && mapping != null) {
                String property = mapping.getProperty();
                boolean ascending = SCIMUtil.isAscending(sortOrder);
                // Ordering ignores case unless the schema attribute is declared caseExact.
                boolean ignoreCase = !attribute.isCaseExact();
                qo.addOrdering(property, ascending, ignoreCase);
            }
        }
        return qo;
    }
}
