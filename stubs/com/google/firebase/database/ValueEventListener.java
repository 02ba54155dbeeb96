// A small in-memory replacement of Firebase Realtime Database for this app (not the real client).
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Receives the value at a location, on the main thread. */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    /** Never called by this in-memory replacement (reads cannot be refused). */
    void onCancelled(@NonNull DatabaseError error);
}
