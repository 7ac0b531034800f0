// Stand-in of the BranoBex platform: processes an alert.
package branobex.alert;

import java.util.Date;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.object.Alert;
import branobex.object.AlertDefinition;
import branobex.tools.GeneralException;

/**
 * Processes one alert against the alert definitions. The stand-in runs no definition actions;
 * processing marks the alert processed.
 */
public class AlertProcessor {

    private Alert _alert;
    private List<AlertDefinition> _definitions;
    private BranoBexContext _context;

    /**
     * @param alert The alert to process
     * @param definitions The definitions to match
     * @param context The BranoBexContext
     * @param args Processing options (not read by the stand-in; callers pass null)
     */
    public AlertProcessor(Alert alert, List<AlertDefinition> definitions, BranoBexContext context,
                          Map<String, Object> args) {
        _alert = alert;
        _definitions = definitions;
        _context = context;
    }

    /**
     * Sets the alert's lastProcessed date and saves it.
     */
    public void run() throws GeneralException {
        _alert.setLastProcessed(new Date());
        _context.saveObject(_alert);
        _context.commitTransaction();
    }
}
