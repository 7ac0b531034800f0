// Stand-in of the BranoBex platform: general static helpers.
package branobex.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for strings, collections and maps.
 */
public class Util {

    /**
     * True for "true" in any case; false for anything else, null included.
     */
    public static boolean atob(String s) {
        return s != null && "true".equalsIgnoreCase(s.trim());
    }

    /**
     * Parses an int; 0 for null or text that is not an int.
     */
    public static int atoi(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Boolean form of a value: a Boolean as is, anything else by its string form (see atob).
     */
    public static boolean otob(Object o) {
        if (o instanceof Boolean) {
            return (Boolean)o;
        }
        return (o != null) && atob(o.toString());
    }

    /**
     * String form of a value, null for null.
     */
    public static String otos(Object o) {
        return (o == null) ? null : o.toString();
    }

    /**
     * Returns a modifiable list of the array's elements, null for null.
     */
    public static <T> List<T> arrayToList(T[] array) {
        return (array == null) ? null : new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * Returns a list of the value: a List as is, the elements of a collection or array, else a
     * one-element list. Null gives an empty list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List asList(Object o) {
        if (o == null) {
            return new ArrayList();
        } else if (o instanceof List) {
            return (List)o;
        } else if (o instanceof Collection) {
            return new ArrayList((Collection)o);
        } else if (o instanceof Object[]) {
            return new ArrayList(Arrays.asList((Object[])o));
        }
        List list = new ArrayList();
        list.add(o);
        return list;
    }

    /**
     * Splits comma-separated values, trimming each and dropping empty ones. Null for null.
     */
    public static String[] csvToArray(String csv) {
        List<String> list = csvToList(csv);
        return (list == null) ? null : list.toArray(new String[0]);
    }

    /**
     * Splits comma-separated values, trimming each and dropping empty ones. Null for null.
     */
    public static List<String> csvToList(String csv) {
        if (csv == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String item : csv.split(",")) {
            String trimmed = item.trim();
            if (trimmed.length() > 0) {
                list.add(trimmed);
            }
        }
        return list;
    }

    /**
     * Returns the identifier unchanged: an identifier read by the parser holds only identifier
     * characters, ':', '.' and spaces, so there is nothing encoded in it.
     */
    public static String decodeJavaIdentifier(String id) {
        return id;
    }

    /**
     * Removes leading and trailing whitespace; null for null.
     */
    public static String trimWhitespace(String s) {
        return (s == null) ? null : s.trim();
    }

    public static Object get(Map<?, ?> map, String key) {
        return (map == null) ? null : map.get(key);
    }

    public static String getString(Map<?, ?> map, String key) {
        return otos(get(map, key));
    }

    public static boolean getBoolean(Map<?, ?> map, String key) {
        return otob(get(map, key));
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /**
     * Returns the keys of the map in its order; an empty list for null.
     */
    public static <K> List<K> mapKeys(Map<K, ?> map) {
        return (map == null) ? new ArrayList<K>() : new ArrayList<K>(map.keySet());
    }

    public static boolean nullSafeEq(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Equality where two nulls are equal only when nullsEqual is set, and where values are
     * compared by their string forms without case when ignoreCase is set.
     */
    public static boolean nullSafeEq(Object a, Object b, boolean nullsEqual, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == null && b == null && nullsEqual;
        }
        if (ignoreCase) {
            return a.toString().equalsIgnoreCase(b.toString());
        }
        return a.equals(b);
    }

    public static boolean nullSafeCaseInsensitiveEq(String a, String b) {
        return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
    }

    /**
     * Returns null for null, a blank string or an empty collection; otherwise the value.
     */
    public static Object nullify(Object o) {
        if (o instanceof String && ((String)o).trim().length() == 0) {
            return null;
        }
        if (o instanceof Collection && ((Collection<?>)o).isEmpty()) {
            return null;
        }
        return o;
    }

    /**
     * True when both lists hold the same elements the same number of times, in any order. Two
     * nulls are equal.
     */
    public static boolean orderInsensitiveEquals(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        List<Object> rest = new ArrayList<Object>(b);
        for (Object o : a) {
            if (!rest.remove(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the iterable, or an empty one for null.
     */
    public static <T> Iterable<T> safeIterable(Iterable<T> iterable) {
        return (iterable == null) ? Collections.<T>emptyList() : iterable;
    }
}
