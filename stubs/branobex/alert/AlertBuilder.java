// Stand-in of the BranoBex platform: names new alerts.
package branobex.alert;

import branobex.api.BranoBexContext;
import branobex.object.Alert;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Builds the name and display name of a new Alert.
 */
public class AlertBuilder {

    private BranoBexContext _context;

    public AlertBuilder(BranoBexContext context) {
        _context = context;
    }

    /**
     * Returns "Alert-&lt;n&gt;", the first such name with n above the number of stored alerts that
     * no stored Alert has.
     */
    public String buildName(Alert alert) throws GeneralException {
        int n = _context.countObjects(Alert.class, new QueryOptions()) + 1;
        while (_context.getObjectByName(Alert.class, "Alert-" + n) != null) {
            n++;
        }
        return "Alert-" + n;
    }

    /**
     * Returns the alert's display name, or its name when it has none.
     */
    public String buildDisplayName(Alert alert) {
        String displayName = alert.getDisplayName();
        return (displayName != null && !displayName.isEmpty()) ? displayName : alert.getName();
    }
}
