// Stand-in of the BranoBex platform: finds the accounts (links) of identities.
package branobex.api;

import java.util.List;

import branobex.object.Application;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Looks up the stored Link of an identity on an application.
 */
public class IdentityService {

    private BranoBexContext _context;

    public IdentityService(BranoBexContext context) {
        _context = context;
    }

    /**
     * Returns the stored Link of the identity on the application. The instance and the native
     * identity narrow the match when given; the first match wins.
     *
     * @param identity The owner of the account
     * @param application The application of the account
     * @param instance The application instance, or null for any
     * @param nativeIdentity The account id on the application, or null for any
     * @return The Link, or null when there is none (or identity or application is null or not saved)
     */
    public Link getLink(Identity identity, Application application, String instance, String nativeIdentity)
            throws GeneralException {
        if (identity == null || identity.getId() == null || application == null || application.getId() == null) {
            return null;
        }
        QueryOptions qo = new QueryOptions();
        qo.addFilter(Filter.eq("identity.id", identity.getId()));
        qo.addFilter(Filter.eq("application.id", application.getId()));
        if (instance != null) {
            qo.addFilter(Filter.eq("instance", instance));
        }
        if (nativeIdentity != null) {
            qo.addFilter(Filter.eq("nativeIdentity", nativeIdentity));
        }
        List<Link> links = _context.getObjects(Link.class, qo);
        return (links == null || links.isEmpty()) ? null : links.get(0);
    }
}
