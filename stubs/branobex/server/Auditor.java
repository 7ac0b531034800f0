// Stand-in of the BranoBex platform: writes audit events to the log.
package branobex.server;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.AuditEvent;

/**
 * Auditing. Every action is audited; an event is written to the log.
 */
public class Auditor {

    private static final Log log = LogFactory.getLog(Auditor.class);

    public static boolean isEnabled(String action) {
        return true;
    }

    public static boolean isEnabled(String action, AuditEvent.SCIMResource resource) {
        return true;
    }

    public static void log(AuditEvent event) {
        if (event == null) {
            return;
        }
        log.info("audit: action=" + event.getAction()
                + " source=" + event.getSource()
                + " interface=" + event.getInterface()
                + " target=" + event.getTarget()
                + " accountName=" + event.getAccountName()
                + " application=" + event.getApplication()
                + " instance=" + event.getInstance()
                + " attributes=" + event.getAttributes());
    }
}
