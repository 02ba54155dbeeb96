// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import java.util.List;

/** A read-only view of one location in the in-memory tree. */
public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /** Delivers the current value now (asynchronously) and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.watch(path, listener);
        return listener;
    }

    /** Stops the deliveries to a listener given to addValueEventListener at this location. */
    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.unwatch(path, listener);
    }

    /** Delivers the current value once (asynchronously). */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.readOnce(path, listener);
    }

    /** Everything is always in memory, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }
}
