// Plain stand-in for Firebase Auth's AuthCredential for this app: a provider name and its token; not the real SDK.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
