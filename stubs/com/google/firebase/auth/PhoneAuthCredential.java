// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

/** A verification id with the code the user typed; checked only at sign-in. */
public class PhoneAuthCredential {
    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }

    public String getProvider() {
        return "phone";
    }
}
