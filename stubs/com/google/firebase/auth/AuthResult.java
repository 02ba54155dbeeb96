// Plain stand-in for Firebase Auth's AuthResult for this app: the (empty) value of a successful sign-in task; not the real SDK.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
