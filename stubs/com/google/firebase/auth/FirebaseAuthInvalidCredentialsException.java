// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A malformed phone number or a wrong verification code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
