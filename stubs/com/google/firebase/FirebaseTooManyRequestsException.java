// Stand-in for Firebase's quota error (Firebase is not rebuilt here); see README.
package com.google.firebase;

/** Too many requests, e.g. codes sent to one phone number. */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
