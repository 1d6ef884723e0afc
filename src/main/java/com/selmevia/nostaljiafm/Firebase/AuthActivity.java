/*
 * Signs a user in with a phone number through Firebase Authentication and sets up their chat
 * profile. The user picks a country and types a number and a username. sendCode starts SMS
 * verification, and the callbacks built in setUpVerificatonCallbacks then deliver either a
 * verification id, which is paired with the typed code, or a ready credential. Both paths end in
 * signInWithPhoneAuthCredential, which signs in and looks up users/<phone number> in the Realtime
 * Database, creating the record if it is missing. It then caches the profile in SharedPrefs and
 * finishes with RESULT_OK. The verification id and resend token from onCodeSent are kept as state
 * that verifyCode and resendCode read later.
 */
package com.selmevia.nostaljiafm.Firebase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rilixtech.CountryCodePicker;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;

import java.util.concurrent.TimeUnit;

public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";

    CountryCodePicker ccp;
    LinearLayout verifyLayout, layoutInsertCode;

    private EditText phoneText, edUsername, codeText;
    private Button sendButton, resendButton, signoutButton, verifyButton;
    ImageView btnBack;

    private FirebaseAuth fbAuth;

    /**
     * Set by onCodeSent and paired with the typed code in verifyCode; it stays null until a code
     * has been sent.
     */
    private String phoneVerificationId;
    /**
     * Token from onCodeSent that resendCode passes back to verifyPhoneNumber, so the SMS is resent
     * for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Rebuilt on every send and every resend; both calls hand this instance to verifyPhoneNumber.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        verifyLayout = (LinearLayout) findViewById(R.id.verifyLayout);
        layoutInsertCode = (LinearLayout) findViewById(R.id.layoutInsertCode);
        phoneText = (EditText) findViewById(R.id.phoneText);
        edUsername = (EditText) findViewById(R.id.edUsername);
        codeText = (EditText) findViewById(R.id.codeText);

        verifyButton = (Button) findViewById(R.id.verifyButton);
        sendButton = (Button) findViewById(R.id.sendButton);
        resendButton = (Button) findViewById(R.id.resendButton);
        signoutButton = (Button) findViewById(R.id.signoutButton);

        btnBack = (ImageView) findViewById(R.id.btnBack);

        // At first the user can only send. onCodeSent enables verify and resend, and a successful
        // sign-in enables sign-out.
        verifyButton.setEnabled(false);
        resendButton.setEnabled(false);
        signoutButton.setEnabled(false);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Preselects the picker from the SIM's ISO country code. Any exception here is only
        // logged, and the picker keeps its default country.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String countryCodeValue = tm.getSimCountryIso();
                ccp.setCountryForNameCode(countryCodeValue);
            }
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e.getMessage());
        }

        fbAuth = FirebaseAuth.getInstance();
    }

    /**
     * Starts SMS verification for the number built by getPhoneNumber. The username needs at least
     * 3 characters; otherwise a toast is shown and no request is made. The 60-second value is how
     * long Firebase waits for automatic SMS retrieval.
     */
    public void sendCode(View view) {
        String phoneNumber = getPhoneNumber();
        Log.d(TAG, "sendCode: " + phoneNumber);

        setUpVerificatonCallbacks();

        if (edUsername.getText().toString().length() < 3) {
            Toast.makeText(this, getString(R.string.validate_username_error), Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCallbacks);
    }

    private void setUpVerificatonCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {


                    // Called when Firebase verifies the number without a typed code, so the code
                    // field and verify button are cleared and sign-in goes ahead directly. The
                    // username is checked again because it may have been edited after sendCode.
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {

                        Log.d("test1", "comp");

                        signoutButton.setEnabled(true);

                        resendButton.setEnabled(false);
                        verifyButton.setEnabled(false);
                        codeText.setText("");
                        String username = edUsername.getText().toString();
                        if (username.length() < 3) {
                            Toast.makeText(AuthActivity.this, getString(R.string.validate_username_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        signInWithPhoneAuthCredential(credential, username);
                    }

                    // Only invalid-credential and SMS-quota errors reach the user as a toast; any
                    // other failure is only logged by the line above.
                    @Override
                    public void onVerificationFailed(FirebaseException e) {

                        Log.d("test1", e.getMessage());

                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Log.d(TAG, "Invalid credential: " + e.getLocalizedMessage());
                            Toast.makeText(AuthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Log.d(TAG, "SMS Quota exceeded.");
                            Toast.makeText(AuthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Keeps the id and token for verifyCode and resendCode, shows verifyLayout and
                    // hides layoutInsertCode. Sending is disabled, so a later request can only go
                    // through resendCode.
                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {

                        Log.d("test1", "recc");

                        phoneVerificationId = verificationId;
                        resendToken = token;

                        verifyButton.setEnabled(true);
                        sendButton.setEnabled(false);
                        verifyLayout.setVisibility(View.VISIBLE);
                        layoutInsertCode.setVisibility(View.GONE);
                        resendButton.setEnabled(true);
                    }

                };
    }

    /**
     * The code must be exactly 6 characters: "12345" is rejected with a toast before any network
     * call. The credential pairs it with phoneVerificationId from onCodeSent.
     */
    public void verifyCode(View view) {
        String code = codeText.getText().toString();
        String username = edUsername.getText().toString();
        if (code.length() != 6) {
            Toast.makeText(this, getString(R.string.valid_code), Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(phoneVerificationId, code);
        signInWithPhoneAuthCredential(credential, username);
    }

    /**
     * Shared end point of manual and automatic verification. On success the Firebase user's phone
     * number becomes both the record id and the phone, so one number always maps to the same
     * users/<number> node. On failure only a generic "Invalid code" toast is shown.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, String username) {
        Log.d(TAG, "signInWithPhoneAuthCredential: " + credential.getProvider());
        fbAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            signoutButton.setEnabled(true);
                            resendButton.setEnabled(false);
                            verifyButton.setEnabled(false);

                            FirebaseUser user = task.getResult().getUser();

                            final UserModel userMoodle = new UserModel();

                            userMoodle.setId(user.getPhoneNumber());
                            userMoodle.setPhone(user.getPhoneNumber());
                            userMoodle.setUsername(username);
                            // New profiles start with status true; FirebaseUtiles.getUsetStatus
                            // watches this field.
                            userMoodle.setStatus(true);

                            DatabaseReference myRef = FirebaseDatabase.getInstance()
                                    .getReference()
                                    .child(FirebaseUtiles.USER_KEY);

                            // One-time read. An existing record stays as stored in the database,
                            // and only the cached copy takes the newly typed username. A missing
                            // record is written in full before it is cached.
                            myRef.child(userMoodle.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    Log.d(TAG, "onChildAdded: " + dataSnapshot);
                                    if (dataSnapshot.exists()) {
                                        UserModel value = dataSnapshot.getValue(UserModel.class);
                                        value.setUsername(username);
                                        SharedPrefs.saveUser(value, AuthActivity.this);
                                        setResult(RESULT_OK);
                                        AuthActivity.this.finish();
                                    } else {
                                        // The activity closes only after the database write
                                        // succeeds; a failed write is logged and the screen stays
                                        // open.
                                        FirebaseUtiles.saveUser(userMoodle, new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()) {
                                                    SharedPrefs.saveUser(userMoodle, AuthActivity.this);
                                                    setResult(RESULT_OK);
                                                    AuthActivity.this.finish();
                                                } else {
                                                    Log.d(TAG, "onComplete: " + task.getException().getMessage());
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(AuthActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });


                        } else {
                            Toast.makeText(AuthActivity.this, "Invalid code", Toast.LENGTH_SHORT).show();

                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Log.d(TAG, "onComplete:getException " + task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Joins "+", the picker's dialling code and the typed text with no cleanup: code 44 and
     * "7000000000" give "+447000000000". Spaces or a leading zero typed by the user are kept.
     */
    private String getPhoneNumber() {
        String ccpText = "+" + ccp.getSelectedCountryCode();
        ccpText += phoneText.getText().toString();
        return ccpText;
    }

    /**
     * Repeats the request with resendToken so an SMS is resent for the same number. Unlike
     * sendCode, the username is not checked here.
     */
    public void resendCode(View view) {
        setUpVerificatonCallbacks();

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                getPhoneNumber(),
                60,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks, resendToken);

        Toast.makeText(this, getString(R.string.resend_code_msg) + getPhoneNumber(), Toast.LENGTH_LONG).show();
    }

    /**
     * Signs out of Firebase only; the profile in SharedPrefs stays in place, and only sending is
     * re-enabled.
     */
    public void signOut(View view) {
        fbAuth.signOut();
        signoutButton.setEnabled(false);
        sendButton.setEnabled(true);
    }
}
