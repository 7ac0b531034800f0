// Stand-in of the BranoBex platform: lists the entitlements an identity holds.
package branobex.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.integration.ListResult;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;
import branobex.web.UserContext;

/**
 * The entitlements of an identity: each value in its accounts' attributes that is a stored
 * ManagedAttribute (same application, attribute and value) gives one row with the columns
 * application (name), name (the attribute), value and displayName.
 */
public class IdentityEntitlementListService {

    private BranoBexContext _context;
    private UserContext _userContext;
    private ListServiceColumnSelector _selector;

    /**
     * @param context The BranoBexContext
     * @param userContext The user of the request (may be null)
     * @param args Options of the list (not read by the stand-in; callers pass null)
     * @param selector Chooses the columns of the rows
     */
    public IdentityEntitlementListService(BranoBexContext context, UserContext userContext,
                                          Map<String, Object> args, ListServiceColumnSelector selector) {
        _context = context;
        _userContext = userContext;
        _selector = selector;
    }

    /**
     * Returns the options selecting the accounts (Links) of the identity.
     */
    public QueryOptions createOptionsForEntitlements(Identity identity) {
        return new QueryOptions(Filter.eq("identity.id", identity.getId()));
    }

    /**
     * Returns the entitlement rows of the accounts the options select.
     */
    public ListResult getEntitlements(Identity identity, QueryOptions qo) throws GeneralException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Link link : _context.getObjects(Link.class, qo)) {
            if (link.getApplication() == null || link.getAttributes() == null) {
                continue;
            }
            QueryOptions maOptions = new QueryOptions(Filter.eq("application.id", link.getApplication().getId()));
            List<ManagedAttribute> managed = _context.getObjects(ManagedAttribute.class, maOptions);
            for (Map.Entry<String, Object> entry : link.getAttributes().entrySet()) {
                for (Object value : values(entry.getValue())) {
                    for (ManagedAttribute ma : managed) {
                        if (entry.getKey().equals(ma.getAttribute()) && value.toString().equals(ma.getValue())) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            row.put("application", link.getApplication().getName());
                            row.put("name", ma.getAttribute());
                            row.put("value", ma.getValue());
                            row.put("displayName", ma.getDisplayableName());
                            rows.add(row);
                        }
                    }
                }
            }
        }
        return new ListResult(BaseListResourceColumnSelector.select(_selector, _context, rows));
    }

    private Collection<?> values(Object value) {
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>((Collection<?>) value);
            list.removeIf(o -> o == null);
            return list;
        }
        return (value == null) ? Collections.emptyList() : Collections.singletonList(value);
    }
}
