// Stand-in of the BranoBex platform: the rows a list service returns.
package branobex.integration;

import java.util.List;

/**
 * Rows returned by a list service.
 */
public class ListResult {

    private List<?> _objects;

    public ListResult(List<?> objects) {
        _objects = objects;
    }

    public List<?> getObjects() {
        return _objects;
    }
}
