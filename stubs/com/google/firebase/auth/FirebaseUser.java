// Plain stand-in for Firebase Auth's FirebaseUser for this app: an in-memory profile; not the real SDK.
package com.google.firebase.auth;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public synchronized String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    // No sign-in path here supplies a photo.
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            synchronized (this) {
                displayName = request.displayName;
            }
        }
        return Tasks.forResult(null);
    }
}
