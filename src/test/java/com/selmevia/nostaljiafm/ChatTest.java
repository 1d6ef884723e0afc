/*
 * Robolectric tests of the chat flow and of the FirebaseUtiles helpers. The helpers build users
 * whose username is "U" plus the id, cache a user in the preferences, and sign a fresh number in
 * through PhoneAuthProvider. They also open ChatActivity from the intent HomePage starts when its
 * chat page is selected, send "Hi", and push messages straight into chatmodel. The tests check
 * stored messages, row layout and report buttons, the redirect to AuthActivity when signed out,
 * and the status, admin and bad-word listeners.
 */
package com.selmevia.nostaljiafm;

import static com.selmevia.nostaljiafm.Firebase.FirebaseUtiles.*;
import static com.selmevia.nostaljiafm.Host.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.firebase.*;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.selmevia.nostaljiafm.Firebase.*;
import com.selmevia.nostaljiafm.Model.*;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Screens.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A static counter, so each signIn in a run uses a new number: +905390000, then +905390001.
     */
    static int phone;
    DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    static UserModel user(String id, boolean admin) {
        UserModel u = new UserModel();
        u.setId(id);
        u.setUsername("U" + id);
        u.setAdmin(admin);
        return u;
    }

    static void cache(String id) {
        SharedPrefs.saveUser(user(id, false), RuntimeEnvironment.getApplication());
    }

    static String signIn() {
        // id is a one-element array so that the anonymous callback can store the verification id.
        String n = "+90539000" + phone++, id[] = {null};
        PhoneAuthProvider.getInstance().verifyPhoneNumber(n, 60, null, null, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            public void onVerificationCompleted(PhoneAuthCredential c) { }
            public void onVerificationFailed(FirebaseException e) { }
            public void onCodeSent(String v, PhoneAuthProvider.ForceResendingToken t) { id[0] = v; }
        });
        idle();
        String sms = ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg; // "SMS to <n>: code <c>"
        // replaceAll removes everything up to the last space, so "SMS to +905390000: code 123456"
        // leaves "123456".
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], sms.replaceAll(".* ", "")));
        return n;
    }

    void openChat() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Selecting page 2 makes HomePage start ChatActivity; the started intent is then replayed
        // to build the activity.
        home.viewPager.setCurrentItem(2);
        chat = Robolectric.buildActivity(ChatActivity.class, Objects.requireNonNull(shadowOf(home).getNextStartedActivity())).setup().get();
    }

    void send() {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText("Hi");
        chat.findViewById(R.id.buttonMessage).performClick();
    }

    View in(int row, int id) {
        idle();
        // Idles first so that database updates reach the list. Returns null when the row has no
        // such view, as the user's own rows have no btnReport.
        return ((RecyclerView) chat.findViewById(R.id.messageRecyclerView)).findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    void post(String id, boolean admin) {
        DatabaseReference r = db.child("chatmodel").push();
        // The message text equals the author id, which makes rows easy to tell apart.
        ChatModel m = new ChatModel(user(id, admin), id);
        // Stores the push key as the message id, matching what sentMessageIsStoredAndShownRight
        // expects of a sent message.
        m.setId(r.getKey());
        r.setValue(m);
    }

    /**
     * A ValueEventListener that records each value it receives, so a series of changes can be
     * compared at the end.
     */
    static class Got extends ArrayList<Object> implements ValueEventListener {
        public void onDataChange(DataSnapshot s) { add(s.getValue()); }
        public void onCancelled(DatabaseError e) { }
    }

    @Test
    public void sentMessageIsStoredAndShownRight() {
        String me = signIn();
        cache(me);
        openChat();
        send();
        ((Map<String, Map>) Host.read("chatmodel")).forEach((key, m) -> assertEquals(asList(key, "Hi"), asList(m.get("id"), m.get("message"))));
        assertNull(in(0, R.id.btnReport)); // right row
        assertEquals("U" + me, ((TextView) in(0, R.id.tvUsername)).getText().toString());
    }

    @Test
    public void othersShowLeftAndReportOnceButAdminsNot() {
        // The cached user, +1, is not the author of any posted row.
        cache("+1");
        openChat();
        post("+2", false);
        post("+3", true);
        // A message with no author is still listed (row 2) and can be reported.
        db.child("chatmodel").push().setValue(new ChatModel(null, "no author"));
        assertTrue(in(2, R.id.btnReport).isShown());
        View report = in(0, R.id.btnReport);
        assertTrue(report.isShown());
        // On the admin's row the report button is gone and the admin background is used.
        assertEquals(View.GONE, in(1, R.id.btnReport).getVisibility());
        assertEquals(R.drawable.bg_l_admin, shadowOf(in(1, R.id.layout_main).getBackground()).getCreatedFromResId());
        // The second click on the same message finds the stored report: a dialog shows, and
        // reports keeps a single entry.
        report.performClick();
        idle();
        report.performClick();
        idle();
        // warns only on a matching stored report
        assertTrue(((SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(1, ((Map) Host.read("reports")).size());
    }

    @Test
    public void sendingSignedOutOpensAuth() {
        signIn(); // not cached, then cached but signed out
        // First pass: signed in but nothing cached. Second pass: a user is cached but signed out.
        // Both passes open AuthActivity and store no message.
        for (int i = 0; i < 2; i++) {
            openChat();
            send();
            assertEquals(AuthActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            assertNull(Host.read("chatmodel"));
            FirebaseAuth.getInstance().signOut();
            cache("+1");
        }
    }

    @Test
    public void userHelpersAndListeners() {
        UserModel a = user("+1", false), b = user("+2", true);
        a.setStatus(true);
        // Writes both users under users/<id>, then gives a a new name and image through the
        // helpers.
        saveUser(a, t -> { });
        saveUser(b, t -> { });
        updateName(a, "Ayse", t -> { });
        saveImage(a, "img", t -> { });
        a.setUsername("Ayse");
        a.setImage("img");
        // The expected values are written under want and compared with users as a whole.
        db.child("want/+1").setValue(a);
        db.child("want/+2").setValue(b);
        assertEquals(Host.read("want"), Host.read("users"));

        Got status = new Got(), admin = new Got(), words = new Got();
        // Each listener is registered for a and for null. The expected lists hold only a's values,
        // so the null registrations deliver nothing.
        for (UserModel u : asList(a, null)) {
            getUsetStatus(u, status);
            getUseIsAdmin(u, admin);
        }
        // These changes come after registration, so each Got records the first value and then the
        // new one: status goes true then false, admin false then true.
        db.child("users/+1/status").setValue(false);
        db.child("users/+1/admin").setValue(true);
        db.child("bad_word/a").setValue("bad");
        getBadWords(new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String p) { words.add(s.getValue()); }
            public void onChildChanged(DataSnapshot s, String p) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String p) { }
            public void onCancelled(DatabaseError e) { }
        });
        // The child listener gets the existing "bad" first and then the added "worse".
        db.child("bad_word/b").setValue("worse");
        idle();
        assertEquals(asList(asList(true, false), asList(false, true), asList("bad", "worse")), asList(status, admin, words));
    }
}
