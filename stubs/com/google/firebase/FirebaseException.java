// Stand-in for Firebase's base exception (Firebase is not rebuilt here); see README.
package com.google.firebase;

/** Base of the errors the Firebase stand-ins report. */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
