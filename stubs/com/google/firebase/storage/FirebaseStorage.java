// Small working replacement for Firebase Storage for this app: objects are files in a local folder
// named by the system property "firebase.storage.bucket"; not the real SDK.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
