// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Keeps this process's signed-in user; sign-in checks the codes PhoneAuthProvider sent. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds only with the code sent for the credential's verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String number = PhoneAuthProvider.getInstance().numberFor(credential);
        if (number == null) {
            return Tasks.forException(
                    new FirebaseAuthInvalidCredentialsException("Invalid verification code"));
        }
        currentUser = new FirebaseUser(number);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
