// Stand-in for Firebase Auth (a sign-in service, not rebuilt here); see README.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Phone verification. No SMS is sent: each code is written to the log under the tag
 * "FirebaseAuth" as "SMS to <number>: code <code>". Five codes per number, then a quota error.
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final Map<String, String[]> sent = new HashMap<>(); // id -> {number, code}
    private final Map<String, Integer> counts = new HashMap<>(); // number -> codes sent
    private final Random random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String number, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(number, timeout, unit, activity, callbacks, null);
    }

    /** Callbacks run on the main thread; the timeout is unused as codes are never read back. */
    public synchronized void verifyPhoneNumber(String number, long timeout, TimeUnit unit,
            Activity activity, OnVerificationStateChangedCallbacks callbacks,
            ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        FirebaseException error;
        if (number == null || !number.matches("\\+[0-9]{8,15}")) {
            error = new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + number);
        } else if (counts.merge(number, 1, Integer::sum) > 5) {
            error = new FirebaseTooManyRequestsException("Too many codes sent to " + number);
        } else {
            String id = UUID.randomUUID().toString();
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            sent.put(id, new String[] {number, code});
            Log.i("FirebaseAuth", "SMS to " + number + ": code " + code);
            main.post(() -> callbacks.onCodeSent(id, new ForceResendingToken()));
            return;
        }
        main.post(() -> callbacks.onVerificationFailed(error));
    }

    /** The number the credential's code was sent to, or null if the code is wrong. */
    synchronized String numberFor(PhoneAuthCredential credential) {
        String[] entry = sent.get(credential.verificationId);
        return entry != null && entry[1].equals(credential.code) ? entry[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Lets a resend go to the same number; carries nothing here. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
