// Stand-in of the BranoBex platform: a query condition.
package branobex.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query condition: a LeafFilter tests one property, a CompositeFilter joins filters with and,
 * or or not. Filters only hold the condition; BranoBexContext evaluates them.
 */
public abstract class Filter {

    /**
     * The operations of leaf filters (EQ to ISNULL) and of composite filters (AND, OR, NOT).
     */
    public enum LogicalOperation {
        EQ,
        NE,
        LT,
        GT,
        LE,
        GE,
        LIKE,
        NOTNULL,
        ISNULL,
        AND,
        OR,
        NOT
    }

    /**
     * Where the value of a LIKE must occur: anywhere in the property, or at its start.
     */
    public enum MatchMode {
        ANYWHERE,
        START
    }

    /**
     * A test of one property path against a value.
     */
    public static class LeafFilter extends Filter {

        private LogicalOperation operation;
        private String property;
        private Object value;
        private MatchMode matchMode;
        private boolean ignoreCase;

        public LeafFilter(LogicalOperation operation, String property, Object value) {
            this(operation, property, value, null);
        }

        public LeafFilter(LogicalOperation operation, String property, Object value, MatchMode matchMode) {
            this.operation = operation;
            this.property = property;
            this.value = value;
            this.matchMode = matchMode;
        }

        public LogicalOperation getOperation() {
            return operation;
        }

        public void setOperation(LogicalOperation operation) {
            this.operation = operation;
        }

        /**
         * A dotted property path, for example "manager.name".
         */
        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * The match mode of a LIKE; ANYWHERE when not set.
         */
        public MatchMode getMatchMode() {
            return matchMode;
        }

        public boolean isIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }
    }

    /**
     * Filters joined by AND or OR, or one filter negated by NOT.
     */
    public static class CompositeFilter extends Filter {

        private LogicalOperation operation;
        private List<Filter> children;

        public CompositeFilter(LogicalOperation operation, List<Filter> children) {
            this.operation = operation;
            this.children = children;
        }

        public LogicalOperation getOperation() {
            return operation;
        }

        public List<Filter> getChildren() {
            return children;
        }
    }

    public static Filter eq(String property, Object value) {
        return new LeafFilter(LogicalOperation.EQ, property, value);
    }

    public static Filter and(Filter... filters) {
        return and(Arrays.asList(filters));
    }

    public static Filter and(List<Filter> filters) {
        return new CompositeFilter(LogicalOperation.AND, new ArrayList<Filter>(filters));
    }

    public static Filter or(Filter... filters) {
        return or(Arrays.asList(filters));
    }

    public static Filter or(List<Filter> filters) {
        return new CompositeFilter(LogicalOperation.OR, new ArrayList<Filter>(filters));
    }

    public static Filter not(Filter filter) {
        List<Filter> children = new ArrayList<Filter>();
        children.add(filter);
        return new CompositeFilter(LogicalOperation.NOT, children);
    }

    /**
     * Marks a leaf, or every leaf under a composite, as comparing strings without case.
     * Returns the same filter.
     */
    public static Filter ignoreCase(Filter filter) {
        if (filter instanceof LeafFilter) {
            ((LeafFilter)filter).setIgnoreCase(true);
        } else if (filter instanceof CompositeFilter) {
            List<Filter> children = ((CompositeFilter)filter).getChildren();
            if (children != null) {
                for (Filter child : children) {
                    ignoreCase(child);
                }
            }
        }
        return filter;
    }
}
