/*
 * Robolectric tests of phone sign-in through AuthActivity, after Host.boot has cleared the
 * database and signed out. The send helper picks Turkey in the country picker, fills in the
 * username and national number, taps send, and reads the code from the last FirebaseAuth log line.
 * The verify helper types a code and taps the verify button. The tests cover rejected input, the
 * sign-in that the news page's settings button starts, and a known number's record surviving a
 * wrong code.
 */
package com.selmevia.nostaljiafm;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.rilixtech.CountryCodePicker;
import com.selmevia.nostaljiafm.Firebase.AuthActivity;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.Screens.HomePage;
import com.selmevia.nostaljiafm.Screens.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    AuthActivity auth;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // setup() runs create, start and resume, so the views exist before the helpers look them
        // up.
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the queued fetches, so none of them posts its result during the next test's
        // setup.
        Host.settle();
    }

    void tap(int id) {
        auth.findViewById(id).performClick();
        // A click can post work to the main looper; idling runs that work before the test checks
        // toasts or logs.
        Host.idle();
    }

    void type(int id, String text) {
        ((TextView) auth.findViewById(id)).setText(text);
    }

    /** Asks a code for a Turkish number; returns the code sent, or null. */
    String send(String user, String national) {
        ((CountryCodePicker) auth.findViewById(R.id.ccp)).setCountryForNameCode("tr");
        type(R.id.edUsername, user);
        type(R.id.phoneText, national);
        tap(R.id.sendButton);
        // Keeps the message of the last FirebaseAuth log line, so after a resend the newest code
        // wins. With no log line, sms stays empty and the result is null.
        String sms = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FirebaseAuth"))
            sms = l.msg;
        // Accepts the log line only if it is addressed to +90 plus the typed digits. The code is
        // then the last six characters, so "SMS to +905321000001: code 123456" gives "123456".
        return sms.startsWith("SMS to +90" + national + ":") ? sms.substring(sms.length() - 6) : null;
    }

    void verify(String code) {
        type(R.id.codeText, code);
        tap(R.id.verifyButton);
    }

    DatabaseReference user(String number) {
        return FirebaseDatabase.getInstance().getReference().child("users").child(number);
    }

    @Test
    public void invalidInputIsRefused() {
        // A two-letter username is refused with a toast, and no SMS is logged.
        assertNull(send("ab", "5321000001"));
        assertEquals(auth.getString(R.string.validate_username_error), getTextOfLatestToast());

        // A number that is too short is refused with a toast that shows its full international
        // form.
        assertNull(send("alice", "12"));
        assertEquals("Invalid phone number: +9012", getTextOfLatestToast());

        assertNotNull(send("alice", "5321000001"));
        // A resend logs a second SMS to the same number, which is checked at log index 1.
        tap(R.id.resendButton);
        assertEquals(auth.getString(R.string.resend_code_msg) + "+905321000001", getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").get(1).msg.startsWith("SMS to +905321000001:"));
        // A five-digit code is refused with the valid_code message, and the activity stays open.
        verify("12345");
        assertEquals(auth.getString(R.string.valid_code), getTextOfLatestToast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void settingsOnTheNewsPageSignsANewNumberInFirst() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Switches to the news page so that its settings button is on screen.
        home.viewPager.setCurrentItem(0);
        Host.idle();
        home.findViewById(R.id.btnSetting).performClick();
        // With nobody signed in, the settings button starts AuthActivity for a result instead of
        // the settings screen.
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), request.intent.getComponent().getClassName());

        // Launches AuthActivity with the same intent that HomePage started.
        auth = Robolectric.buildActivity(AuthActivity.class, request.intent).setup().get();
        verify(send("alice", "5321000002"));
        // The new record is keyed by the full international number.
        Map<?, ?> saved = (Map<?, ?>) Host.read("users/+905321000002");
        assertEquals("alice", saved.get("username"));
        assertEquals(true, saved.get("status"));
        assertEquals("+905321000002", SharedPrefs.getUser(auth).getId());
        assertEquals(RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());

        // Feeding the RESULT_OK back to HomePage makes it go on to SettingsActivity.
        shadowOf(home).receiveResult(request.intent, shadowOf(auth).getResultCode(), null);
        Host.idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownNumberKeepsItsRecordAfterAWrongCode() {
        // Seeds an existing record with the username "old" and admin set to true.
        user("+905321000003").child("username").setValue("old");
        user("+905321000003").child("admin").setValue(true);
        String code = send("bob", "5321000003");
        // Picks a six-digit code that is sure to differ from the real one.
        verify(code.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid code", getTextOfLatestToast());
        assertFalse(auth.isFinishing());

        verify(code);
        // The stored username stays "old" even though "bob" was typed.
        assertEquals("old", ((Map<?, ?>) Host.read("users/+905321000003")).get("username"));
        UserModel cached = SharedPrefs.getUser(auth);
        // The cache takes the typed name but keeps the stored admin flag.
        assertEquals("bob", cached.getUsername());
        assertTrue(cached.isAdmin());
        assertEquals(RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());

        // The sign-out button clears the auth session.
        tap(R.id.signoutButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
