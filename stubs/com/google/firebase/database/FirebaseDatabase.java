// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import java.util.Collections;

/** Entry point: one process-wide in-memory database. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Nothing is persisted to disk; the data lives only as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }
}
