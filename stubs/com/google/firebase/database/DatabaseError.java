// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

/** Why a read was cancelled; this in-memory replacement never produces one. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
