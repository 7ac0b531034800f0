// Stand-in of the BranoBex platform: chooses the columns of list-service rows.
package branobex.service;

import java.util.List;

import branobex.api.BranoBexContext;
import branobex.tools.GeneralException;

/**
 * Chooses which columns the rows of a list service hold.
 */
public interface ListServiceColumnSelector {

    /**
     * @param context The BranoBexContext
     * @return The column names to keep, or null to keep every column
     */
    List<String> getColumns(BranoBexContext context) throws GeneralException;
}
