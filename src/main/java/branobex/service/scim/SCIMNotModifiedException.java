package branobex.service.scim;

import branobex.scim.common.SCIMException;

/**
 * An exception class that when thrown will set the HTTP return code to a status of 304.  A 304
 * means that the object being operated on has not been modified.
 *
 */
public class SCIMNotModifiedException extends SCIMException {
    /**
     * The status is fixed at 304, and no SCIM error type is taken.
     */
    public SCIMNotModifiedException(String message) {
        super(message, 304);
    }
}
