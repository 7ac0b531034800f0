// Stand-in of the BranoBex platform: alert correlation and creation rules.
package branobex.alert;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.api.BranoBexContext;
import branobex.object.Alert;
import branobex.object.AlertDefinition;
import branobex.object.Application;
import branobex.object.BranoBexObject;
import branobex.object.QueryOptions;
import branobex.object.Rule;
import branobex.tools.GeneralException;

/**
 * Alert handling. The stand-in has no rule engine, so the correlation and creation rules are
 * not run.
 */
public class AlertService {

    private static final Log log = LogFactory.getLog(AlertService.class);

    private BranoBexContext _context;

    public AlertService(BranoBexContext context) {
        _context = context;
    }

    /**
     * Correlates the alert to its target with the rule. Rules are not run here, so nothing is
     * correlated.
     *
     * @return The correlated object: always null
     */
    public BranoBexObject correlateAlert(Alert alert, Application source, Rule rule) {
        if (rule != null && log.isDebugEnabled()) {
            log.debug("Correlation rule " + rule.getName() + " not run for alert " + alert.getName());
        }
        return null;
    }

    /**
     * Runs the creation rule on the alert. Rules are not run here, so the alert is returned
     * unchanged.
     */
    public Alert runCreationRule(Alert alert, Application source, Rule rule) {
        if (rule != null && log.isDebugEnabled()) {
            log.debug("Creation rule " + rule.getName() + " not run for alert " + alert.getName());
        }
        return alert;
    }

    /**
     * Promotes alert attributes. The attributes stay as they are.
     */
    public void promoteAttributes(Alert alert) {
    }

    /**
     * Returns the stored AlertDefinitions with the given names, or all of them when no name is
     * given.
     */
    public List<AlertDefinition> getAlertDefinitions(List<String> names) throws GeneralException {
        List<AlertDefinition> result = new ArrayList<>();
        for (AlertDefinition def : _context.getObjects(AlertDefinition.class, new QueryOptions())) {
            if (names == null || names.isEmpty() || names.contains(def.getName())) {
                result.add(def);
            }
        }
        return result;
    }
}
