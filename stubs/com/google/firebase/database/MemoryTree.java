// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The one tree of data for the life of the process. An inner node is a HashMap of child name
 * to node; a leaf is a String, Boolean, Long or Double; an absent node is null (an empty map
 * is never kept). Listeners are called later on the main looper, never from inside a write.
 */
final class MemoryTree {
    private static final Object LOCK = new Object();
    private static Object root;
    private static final List<Watch> WATCHES = new ArrayList<>();

    /** A value listener and the value it was last given. */
    private static final class Watch {
        final List<String> path;
        final ValueEventListener listener;
        boolean delivered;
        Object lastValue;

        Watch(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private MemoryTree() {
    }

    static void watch(List<String> path, ValueEventListener listener) {
        Watch watch = new Watch(path, listener);
        synchronized (LOCK) {
            WATCHES.add(watch);
        }
        post(() -> deliver(watch));
    }

    static void unwatch(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            WATCHES.removeIf(watch -> watch.path.equals(path) && watch.listener == listener);
        }
    }

    static void readOnce(List<String> path, ValueEventListener listener) {
        post(() -> listener.onDataChange(new DataSnapshot(read(path))));
    }

    static void write(List<String> path, Object value) {
        Object node = normalize(value);
        List<Watch> affected = new ArrayList<>();
        synchronized (LOCK) {
            root = put(root, path, 0, node);
            for (Watch watch : WATCHES) {
                if (startsWith(path, watch.path) || startsWith(watch.path, path)) {
                    affected.add(watch);
                }
            }
        }
        for (Watch watch : affected) {
            post(() -> deliver(watch));
        }
    }

    /**
     * Calls a value listener with the value as it is now, unless it already has exactly that or
     * has been removed since the delivery was posted.
     */
    private static void deliver(Watch watch) {
        Object value = read(watch.path);
        synchronized (LOCK) {
            if (!WATCHES.contains(watch) || watch.delivered && Objects.equals(value, watch.lastValue)) {
                return;
            }
            watch.delivered = true;
            watch.lastValue = value;
        }
        watch.listener.onDataChange(new DataSnapshot(value));
    }

    /** A copy of the node at path, or null. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String name : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
            }
            return copy(node);
        }
    }

    /** Returns node with value placed at path[i..]; null when nothing is left. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node; // removing below a leaf or an absent node changes nothing
        }
        Map<String, Object> children = node instanceof Map
                ? (Map<String, Object>) node : new HashMap<String, Object>();
        String name = path.get(i);
        Object child = put(children.get(name), path, i + 1, value);
        if (child == null) {
            children.remove(name);
        } else {
            children.put(name, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Turns a value given to setValue into a node: numbers as the real database keeps them. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Double || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> children = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        throw new IllegalArgumentException("Unsupported value type for the in-memory database: "
                + value.getClass().getName());
    }

    /** A deep copy: a new HashMap for every inner node, leaves as they are. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> children = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return children;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
