// Stand-in of the BranoBex platform: lists the roles an identity holds.
package branobex.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.integration.ListResult;
import branobex.object.Bundle;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;
import branobex.web.UserContext;

/**
 * The roles of an identity: one row per assigned Bundle with the columns name, displayName and
 * type.
 */
public class IdentityEntitlementRoleService {

    private BranoBexContext _context;
    private UserContext _userContext;
    private ListServiceColumnSelector _selector;

    /**
     * @param context The BranoBexContext
     * @param userContext The user of the request (may be null)
     * @param args Options of the list (not read by the stand-in; callers pass null)
     * @param selector Chooses the columns of the rows
     */
    public IdentityEntitlementRoleService(BranoBexContext context, UserContext userContext,
                                          Map<String, Object> args, ListServiceColumnSelector selector) {
        _context = context;
        _userContext = userContext;
        _selector = selector;
    }

    /**
     * Returns the options selecting the identity.
     */
    public QueryOptions createOptionsForRoles(Identity identity) {
        return new QueryOptions(Filter.eq("id", identity.getId()));
    }

    /**
     * Returns the role rows of the identities the options select.
     */
    public ListResult getRoleEntitlements(Identity identity, QueryOptions qo) throws GeneralException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Identity selected : _context.getObjects(Identity.class, qo)) {
            if (selected.getBundles() == null) {
                continue;
            }
            for (Bundle bundle : selected.getBundles()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", bundle.getName());
                row.put("displayName", bundle.getDisplayableName());
                row.put("type", bundle.getType());
                rows.add(row);
            }
        }
        return new ListResult(BaseListResourceColumnSelector.select(_selector, _context, rows));
    }
}
