// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import java.util.Map;

/** An immutable copy of the value at one location, taken when a listener is called. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Null if absent, the leaf value, or a new HashMap of the children (nested the same way). */
    public Object getValue() {
        return MemoryTree.copy(value);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
