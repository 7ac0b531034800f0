// Stand-in of the BranoBex platform: reads list columns from the system configuration.
package branobex.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.object.Configuration;
import branobex.tools.GeneralException;

/**
 * Takes the columns from a list of names in the SystemConfiguration under a key; every column
 * when the key is not set.
 */
public class BaseListResourceColumnSelector implements ListServiceColumnSelector {

    private String _columnsConfigKey;

    public BaseListResourceColumnSelector(String columnsConfigKey) {
        _columnsConfigKey = columnsConfigKey;
    }

    @Override
    public List<String> getColumns(BranoBexContext context) throws GeneralException {
        Configuration config = context.getConfiguration();
        Object value = (config == null) ? null : config.get(_columnsConfigKey);
        if (!(value instanceof List)) {
            return null;
        }
        List<String> columns = new ArrayList<>();
        for (Object o : (List<?>) value) {
            columns.add(String.valueOf(o));
        }
        return columns;
    }

    /**
     * Keeps only the selected columns of each row.
     */
    static List<Map<String, Object>> select(ListServiceColumnSelector selector, BranoBexContext context,
                                            List<Map<String, Object>> rows)
            throws GeneralException {
        List<String> columns = (selector == null) ? null : selector.getColumns(context);
        if (columns != null) {
            for (Map<String, Object> row : rows) {
                row.keySet().retainAll(columns);
            }
        }
        return rows;
    }
}
