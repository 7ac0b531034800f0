// Stand-in of the BranoBex platform: deletes objects.
package branobex.api;

import branobex.object.BranoBexObject;
import branobex.tools.GeneralException;

/**
 * Deletes objects from the store.
 */
public class Terminator {

    private BranoBexContext _context;

    public Terminator(BranoBexContext context) {
        _context = context;
    }

    public void deleteObject(BranoBexObject obj) throws GeneralException {
        _context.removeObject(obj);
        _context.commitTransaction();
    }
}
