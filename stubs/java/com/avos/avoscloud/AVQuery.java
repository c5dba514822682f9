// Stand-in for the LeanCloud SDK (com.avos.avoscloud): queries answered from the on-device store:
// equal-to conditions (pointers by class and id, numbers by value), and/or of queries, descending
// order, skip, limit (default 100, at most 1000 as on the server), include of pointer fields, count.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each query when it runs, on the calling thread, from LocalStore's objects of one class.
 * Every object is tested by matches (equal-to pairs, then every and-query, then at least one
 * or-query) and sorted by orderByDescending's key; a skip and limit slice is then cut, and
 * included pointers are swapped for stored copies. Only the result goes to LocalStore.post. The
 * real LeanCloud SDK instead sends the query to the LeanCloud server off the calling thread.
 */
public class AVQuery<T extends AVObject> {

    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;

    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private final List<String> includes = new ArrayList<>();
    private List<AVQuery<?>> orQueries;
    private List<AVQuery<?>> andQueries;
    private String orderKey;
    private int limit = DEFAULT_LIMIT;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        q.orQueries = new ArrayList<AVQuery<?>>(queries);
        return q;
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        q.andQueries = new ArrayList<AVQuery<?>>(queries);
        return q;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        try {
            LocalStore store = LocalStore.get();
            List<AVObject> list = matching(store);
            if (orderKey != null) {
                Collections.sort(list, descending(orderKey));
            }
            int from = Math.min(Math.max(skip, 0), list.size());
            int to = Math.min(from + Math.max(0, Math.min(limit, MAX_LIMIT)), list.size());
            found = new ArrayList<>();
            Map<String, AVObject> fetched = new HashMap<>();
            for (AVObject o : list.subList(from, to)) {
                includePointers(store, o, fetched);
                found.add((T) o);
            }
        } catch (AVException e) {
            error = e;
        }
        final List<T> result = found;
        final AVException resultError = error;
        LocalStore.post(() -> callback.done(result, resultError));
    }

    /** Counts every match; limit and skip do not apply. */
    public void countInBackground(final CountCallback callback) {
        int count = 0;
        AVException error = null;
        try {
            count = matching(LocalStore.get()).size();
        } catch (AVException e) {
            error = e;
        }
        final int result = count;
        final AVException resultError = error;
        LocalStore.post(() -> callback.done(result, resultError));
    }

    private List<AVObject> matching(LocalStore store) throws AVException {
        List<AVObject> list = new ArrayList<>();
        for (AVObject o : store.all(className)) {
            if (matches(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private boolean matches(AVObject o) {
        for (Map.Entry<String, Object> e : equalTo.entrySet()) {
            if (!sameValue(fieldValue(o, e.getKey()), e.getValue())) {
                return false;
            }
        }
        if (andQueries != null) {
            for (AVQuery<?> q : andQueries) {
                if (!q.matches(o)) {
                    return false;
                }
            }
        }
        if (orQueries != null) {
            for (AVQuery<?> q : orQueries) {
                if (q.matches(o)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static Object fieldValue(AVObject o, String key) {
        switch (key) {
            case "objectId":
                return o.objectId;
            case "createdAt":
                return o.createdAt;
            case "updatedAt":
                return o.updatedAt;
            default:
                return o.data.get(key);
        }
    }

    private static boolean sameValue(Object stored, Object wanted) {
        if (wanted == null || stored == null) {
            return wanted == stored;
        }
        if (wanted instanceof AVObject) {
            if (!(stored instanceof AVObject)) {
                return false;
            }
            AVObject a = (AVObject) stored;
            AVObject b = (AVObject) wanted;
            return a.className.equals(b.className) && a.objectId != null && a.objectId.equals(b.objectId);
        }
        if (wanted instanceof Number && stored instanceof Number) {
            return compareNumbers((Number) stored, (Number) wanted) == 0;
        }
        return stored.equals(wanted);
    }

    private static int compareNumbers(Number a, Number b) {
        boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
        return integral ? Long.compare(a.longValue(), b.longValue()) : Double.compare(a.doubleValue(), b.doubleValue());
    }

    /** Newest / largest first; equal values keep the later-created object first. Missing values go last. */
    private static Comparator<AVObject> descending(final String key) {
        return (x, y) -> {
            int c = compareValues(fieldValue(y, key), fieldValue(x, key));
            return c != 0 ? c : Long.compare(y.seq, x.seq);
        };
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String
                || a instanceof Boolean && b instanceof Boolean) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }

    /** Replaces the included pointer fields by the objects they point to, as stored. */
    private void includePointers(LocalStore store, AVObject o, Map<String, AVObject> fetched) throws AVException {
        for (String key : includes) {
            Object v = o.data.get(key);
            if (!(v instanceof AVObject) || ((AVObject) v).objectId == null) {
                continue;
            }
            AVObject pointer = (AVObject) v;
            String id = pointer.className + "/" + pointer.objectId;
            if (!fetched.containsKey(id)) {
                fetched.put(id, store.load(pointer.className, pointer.objectId));
            }
            if (fetched.get(id) != null) {
                o.data.put(key, fetched.get(id));
            }
        }
    }
}
