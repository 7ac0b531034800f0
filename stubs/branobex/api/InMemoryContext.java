// Stand-in of the BranoBex platform: a BranoBexContext that keeps every object in memory.
package branobex.api;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import branobex.object.BranoBexObject;
import branobex.object.Configuration;
import branobex.object.Filter;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Keeps the objects of each class in memory, in the order they were first saved, and evaluates
 * queries on them.
 *
 * A filter reads dotted property paths through references and collections (see
 * ObjectUtil.getValues); a leaf matches when any value reached matches. Values compare as
 * numbers, dates (a string is read as an ISO-8601 instant), booleans, enum names or strings.
 * ISNULL matches when no value is reached, so an empty collection counts as null; EQ and NE with
 * a null value act as ISNULL and NOTNULL. Without orderings, objects come in the order they were
 * first saved.
 */
public class InMemoryContext implements BranoBexContext {

    private final Map<Class<?>, Map<String, BranoBexObject>> objects = new HashMap<>();

    private final ThreadLocal<String> userName = new ThreadLocal<>();

    /** The last time given to created or modified, so that each save gets a later one. */
    private long lastTime;

    @Override
    public synchronized <T extends BranoBexObject> T getObjectByName(Class<T> cls, String name)
            throws GeneralException {
        if (name == null) {
            return null;
        }
        for (BranoBexObject o : getStored(cls).values()) {
            if (name.equals(o.getName())) {
                return cls.cast(o);
            }
        }
        return null;
    }

    @Override
    public synchronized <T extends BranoBexObject> T getObjectById(Class<T> cls, String id)
            throws GeneralException {
        return (id == null) ? null : cls.cast(getStored(cls).get(id));
    }

    @Override
    public synchronized <T extends BranoBexObject> List<T> getObjects(Class<T> cls, QueryOptions qo)
            throws GeneralException {
        List<T> result = new ArrayList<>();
        for (BranoBexObject o : page(query(cls, qo), qo)) {
            result.add(cls.cast(o));
        }
        return result;
    }

    @Override
    public synchronized Iterator<Object[]> search(Class<? extends BranoBexObject> cls, QueryOptions qo,
                                                  String... properties) throws GeneralException {
        List<List<Object>> rows = new ArrayList<>();
        for (BranoBexObject o : query(cls, qo)) {
            List<Object> row = new ArrayList<>();
            for (String property : properties) {
                List<Object> values = ObjectUtil.getValues(o, property);
                row.add(values.isEmpty() ? null : values.get(0));
            }
            rows.add(row);
        }
        if (qo != null && qo.isDistinct()) {
            rows = new ArrayList<>(new LinkedHashSet<>(rows));
        }
        List<Object[]> result = new ArrayList<>();
        for (List<Object> row : page(rows, qo)) {
            result.add(row.toArray());
        }
        return result.iterator();
    }

    @Override
    public synchronized int countObjects(Class<? extends BranoBexObject> cls, QueryOptions qo)
            throws GeneralException {
        return query(cls, qo).size();
    }

    @Override
    public synchronized void saveObject(BranoBexObject o) throws GeneralException {
        if (o == null) {
            throw new GeneralException("Cannot save a null object.");
        }
        Map<String, BranoBexObject> stored = getStored(o.getClass());
        if (o.getId() == null) {
            o.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        Date now = new Date(nextTime());
        if (!stored.containsKey(o.getId()) && o.getCreated() == null) {
            o.setCreated(now);
        }
        o.setModified(now);
        stored.put(o.getId(), o);
    }

    @Override
    public synchronized void removeObject(BranoBexObject o) throws GeneralException {
        if (o != null && o.getId() != null) {
            getStored(o.getClass()).remove(o.getId());
        }
    }

    /**
     * Nothing to do: the objects handed out are the stored ones.
     */
    @Override
    public void decache(BranoBexObject o) {
    }

    /**
     * Nothing to do: saves take effect at once.
     */
    @Override
    public void commitTransaction() throws GeneralException {
    }

    @Override
    public String getUserName() {
        return userName.get();
    }

    @Override
    public void setUserName(String name) {
        userName.set(name);
    }

    @Override
    public Configuration getConfiguration() throws GeneralException {
        return getObjectByName(Configuration.class, "SystemConfiguration");
    }

    private Map<String, BranoBexObject> getStored(Class<?> cls) {
        return objects.computeIfAbsent(cls, k -> new LinkedHashMap<>());
    }

    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /**
     * Returns the objects of the class that match every filter of the options, ordered.
     */
    private List<BranoBexObject> query(Class<?> cls, QueryOptions qo) throws GeneralException {
        List<BranoBexObject> result = new ArrayList<>();
        for (BranoBexObject o : getStored(cls).values()) {
            if (matchesAll(o, qo)) {
                result.add(o);
            }
        }
        if (qo != null && !qo.getOrderings().isEmpty()) {
            Map<BranoBexObject, List<Object>> keys = new HashMap<>();
            for (BranoBexObject o : result) {
                List<Object> key = new ArrayList<>();
                for (QueryOptions.Ordering ordering : qo.getOrderings()) {
                    List<Object> values = ObjectUtil.getValues(o, ordering.getProperty());
                    key.add(values.isEmpty() ? null : values.get(0));
                }
                keys.put(o, key);
            }
            result.sort(new OrderingComparator(qo.getOrderings(), keys));
        }
        return result;
    }

    private boolean matchesAll(BranoBexObject o, QueryOptions qo) throws GeneralException {
        if (qo != null) {
            for (Filter filter : qo.getFilters()) {
                if (!matches(o, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies firstRow and resultLimit (0 for no limit).
     */
    private static <E> List<E> page(List<E> list, QueryOptions qo) {
        if (qo == null) {
            return list;
        }
        int from = Math.min(Math.max(qo.getFirstRow(), 0), list.size());
        int to = (qo.getResultLimit() > 0) ? Math.min(from + qo.getResultLimit(), list.size()) : list.size();
        return list.subList(from, to);
    }

    private boolean matches(Object o, Filter filter) throws GeneralException {
        if (filter == null) {
            return true;
        }
        if (filter instanceof Filter.CompositeFilter) {
            Filter.CompositeFilter composite = (Filter.CompositeFilter)filter;
            List<Filter> children = (composite.getChildren() == null)
                    ? new ArrayList<Filter>() : composite.getChildren();
            switch (composite.getOperation()) {
                case AND:
                    for (Filter child : children) {
                        if (!matches(o, child)) {
                            return false;
                        }
                    }
                    return true;
                case OR:
                    for (Filter child : children) {
                        if (matches(o, child)) {
                            return true;
                        }
                    }
                    return false;
                case NOT:
                    return children.isEmpty() || !matches(o, children.get(0));
                default:
                    throw new GeneralException("Not a composite operation: " + composite.getOperation());
            }
        }
        Filter.LeafFilter leaf = (Filter.LeafFilter)filter;
        List<Object> values = ObjectUtil.getValues(o, leaf.getProperty());
        Filter.LogicalOperation op = leaf.getOperation();
        Object expected = leaf.getValue();
        if (op == Filter.LogicalOperation.ISNULL || (op == Filter.LogicalOperation.EQ && expected == null)) {
            return values.isEmpty();
        }
        if (op == Filter.LogicalOperation.NOTNULL || (op == Filter.LogicalOperation.NE && expected == null)) {
            return !values.isEmpty();
        }
        for (Object value : values) {
            if (matchesValue(value, op, expected, leaf)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesValue(Object value, Filter.LogicalOperation op, Object expected,
                                 Filter.LeafFilter leaf) throws GeneralException {
        boolean ignoreCase = leaf.isIgnoreCase();
        if (op == Filter.LogicalOperation.LIKE) {
            if (expected == null) {
                return false;
            }
            String s = toText(value, ignoreCase);
            String part = toText(expected, ignoreCase);
            return (leaf.getMatchMode() == Filter.MatchMode.START) ? s.startsWith(part) : s.contains(part);
        }
        int c = compare(value, expected, ignoreCase);
        switch (op) {
            case EQ:
                return c == 0;
            case NE:
                return c != 0;
            case LT:
                return c < 0;
            case GT:
                return c > 0;
            case LE:
                return c <= 0;
            case GE:
                return c >= 0;
            default:
                throw new GeneralException("Not a leaf operation: " + op);
        }
    }

    private static String toText(Object value, boolean ignoreCase) {
        String s = (value instanceof Enum) ? ((Enum<?>)value).name() : String.valueOf(value);
        return ignoreCase ? s.toLowerCase() : s;
    }

    /**
     * Compares two non-null values: as numbers when both are or read as numbers, as dates when
     * one is a date, as booleans when one is a boolean, else as strings (enums by name).
     */
    static int compare(Object a, Object b, boolean ignoreCase) {
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        } else if (a instanceof Number || b instanceof Number) {
            BigDecimal na = toNumber(a);
            BigDecimal nb = toNumber(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        } else if (a instanceof Boolean || b instanceof Boolean) {
            Boolean ba = toBoolean(a);
            Boolean bb = toBoolean(b);
            if (ba != null && bb != null) {
                return ba.compareTo(bb);
            }
        }
        String sa = (a instanceof Enum) ? ((Enum<?>)a).name() : String.valueOf(a);
        String sb = (b instanceof Enum) ? ((Enum<?>)b).name() : String.valueOf(b);
        return ignoreCase ? sa.compareToIgnoreCase(sb) : sa.compareTo(sb);
    }

    private static Date toDate(Object o) {
        if (o instanceof Date) {
            return (Date)o;
        } else if (o instanceof Number) {
            return new Date(((Number)o).longValue());
        } else if (o instanceof String) {
            try {
                return Date.from(Instant.parse((String)o));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static BigDecimal toNumber(Object o) {
        try {
            return (o instanceof Number || o instanceof String) ? new BigDecimal(o.toString().trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean)o;
        } else if (o instanceof String && ("true".equalsIgnoreCase((String)o) || "false".equalsIgnoreCase((String)o))) {
            return Boolean.valueOf((String)o);
        }
        return null;
    }

    /**
     * Orders by the precomputed key values of each object; nulls come first when ascending.
     */
    private static class OrderingComparator implements Comparator<BranoBexObject> {

        private final List<QueryOptions.Ordering> orderings;
        private final Map<BranoBexObject, List<Object>> keys;

        OrderingComparator(List<QueryOptions.Ordering> orderings, Map<BranoBexObject, List<Object>> keys) {
            this.orderings = orderings;
            this.keys = keys;
        }

        @Override
        public int compare(BranoBexObject o1, BranoBexObject o2) {
            List<Object> k1 = keys.get(o1);
            List<Object> k2 = keys.get(o2);
            for (int i = 0; i < orderings.size(); i++) {
                Object a = k1.get(i);
                Object b = k2.get(i);
                int c;
                if (a == null || b == null) {
                    c = (a == null) ? ((b == null) ? 0 : -1) : 1;
                } else {
                    c = InMemoryContext.compare(a, b, orderings.get(i).isIgnoreCase());
                }
                if (c != 0) {
                    return orderings.get(i).isAscending() ? c : -c;
                }
            }
            return 0;
        }
    }
}
