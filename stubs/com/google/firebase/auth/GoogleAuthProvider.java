// Plain stand-in for Firebase Auth's GoogleAuthProvider for this app: wraps a Google token as a credential; not the real SDK.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    // The ID token names the user; the access token is used only when no ID token is given.
    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
