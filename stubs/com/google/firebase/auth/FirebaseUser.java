// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

/** A user signed in with a phone number. */
public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The E.164 number the user verified, e.g. "+905321234567". */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
