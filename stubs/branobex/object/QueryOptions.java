// Stand-in of the BranoBex platform: the options of a query.
package branobex.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options of a query: filters (all must match), orderings, paging and distinct. They are
 * evaluated by BranoBexContext.
 */
public class QueryOptions {

    /**
     * Ordering by one property path.
     */
    public static class Ordering {

        private String property;
        private boolean ascending;
        private boolean ignoreCase;

        public Ordering(String property, boolean ascending, boolean ignoreCase) {
            this.property = property;
            this.ascending = ascending;
            this.ignoreCase = ignoreCase;
        }

        public String getProperty() {
            return property;
        }

        public boolean isAscending() {
            return ascending;
        }

        public boolean isIgnoreCase() {
            return ignoreCase;
        }
    }

    private List<Filter> filters = new ArrayList<Filter>();
    private List<Ordering> orderings = new ArrayList<Ordering>();
    private int firstRow;
    private int resultLimit;
    private boolean distinct;

    public QueryOptions() {
    }

    public QueryOptions(Filter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    /**
     * Adds a filter that must match too.
     */
    public QueryOptions add(Filter filter) {
        filters.add(filter);
        return this;
    }

    /**
     * Adds a filter that must match too.
     */
    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Orders by the property after the orderings added before.
     */
    public void addOrdering(String property, boolean ascending, boolean ignoreCase) {
        orderings.add(new Ordering(property, ascending, ignoreCase));
    }

    public List<Ordering> getOrderings() {
        return orderings;
    }

    /**
     * The 0-based index of the first result returned.
     */
    public int getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * The most results returned; 0 for no limit.
     */
    public int getResultLimit() {
        return resultLimit;
    }

    public void setResultLimit(int resultLimit) {
        this.resultLimit = resultLimit;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }
}
