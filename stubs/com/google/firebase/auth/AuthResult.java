// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
