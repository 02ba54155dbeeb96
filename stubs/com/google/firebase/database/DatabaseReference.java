// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A location in the in-memory tree that can also be written. */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    /** A child location; "a/b" is taken as the path of nested children a, then b. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(Collections.unmodifiableList(childPath));
    }

    /** Replaces the value here (null removes it); the returned task is already complete. */
    public Task<Void> setValue(Object value) {
        MemoryTree.write(path, value);
        return Tasks.forResult(null);
    }
}
