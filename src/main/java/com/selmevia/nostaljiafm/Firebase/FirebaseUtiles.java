/*
 * Static helpers that read and write the app's Realtime Database tree and FCM topics. Each user's
 * data lives under users/<id>, where AuthActivity sets the id from the phone number; it holds
 * fields such as status, admin, image, username and a subscribe map. reports and bad_word are
 * top-level nodes. Every method that takes a UserModel, apart from saveUser, returns silently when
 * it is null, so its listener is never called. Results go back through the caller's
 * OnCompleteListener or ValueEventListener, or through CompleteListener for the subscribe map.
 */
package com.selmevia.nostaljiafm.Firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selmevia.nostaljiafm.Model.ChatModel;
import com.selmevia.nostaljiafm.Model.ReportModel;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUtiles {
    private static final String TAG = "FirebaseUtiles";

    public static final String STATUS_KEY = "status";
    public static final String ADMIN_KEY = "admin";
    public static final String USER_KEY = "users";
    public static final String REPORTS_KEY = "reports";
    public static final String SUBSCRIBE_KEY = "subscribe";
    public static final String BAD_WORD_KEY = "bad_word";
    public static final String IMAGE_KEY = "image";

    /**
     * Replaces the whole users/<id> node with the model, so any field not set on it is removed.
     * AuthActivity only calls this when no record exists.
     */
    public static void saveUser(UserModel model, final OnCompleteListener task) {
        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(model.getId()).setValue(model)
                .addOnCompleteListener(task);
    }

    /**
     * Attaches a lasting child listener to bad_word. It fires once for each existing child and
     * then for every change, until the caller removes it.
     */
    public static void getBadWords(ChildEventListener listener) {
        FirebaseDatabase.getInstance().getReference().child(BAD_WORD_KEY).addChildEventListener(listener);
    }

    /**
     * The value listener stays attached and fires again on each change to the flag; removing it is
     * up to the caller. getUseIsAdmin works the same way on the admin field.
     */
    public static void getUsetStatus(UserModel userModel, final ValueEventListener listener) {
        if (userModel == null)
            return;
        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(userModel.getId()).child(STATUS_KEY)
                .addValueEventListener(listener);
    }

    public static void getUseIsAdmin(UserModel userModel, final ValueEventListener listener) {
        if (userModel == null)
            return;
        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(userModel.getId()).child(ADMIN_KEY)
                .addValueEventListener(listener);
    }

    /**
     * Does two independent things: it subscribes to or unsubscribes from the FCM topic named by
     * key, with a toast showing the outcome, and it writes users/<id>/subscribe/<key> = subscribe.
     * The database write starts without waiting for the topic call, and the passed listener
     * reports only that write. With no cached profile, neither happens and the listener is not
     * called.
     */
    public static void updateSubscribeList(Context mContext, String key, boolean subscribe, OnCompleteListener task) {
        final UserModel user = SharedPrefs.getUser(mContext);

        if (user == null)
            return;

        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(key)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = mContext.getString(R.string.msg_subscribed);
                            if (!task.isSuccessful())
                                msg = mContext.getString(R.string.msg_subscribe_failed);
                            Log.d(TAG, msg);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(key)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = mContext.getString(R.string.msg_unsubscribed);
                            if (!task.isSuccessful())
                                msg = mContext.getString(R.string.msg_subscribe_failed);
                            Log.d(TAG, msg);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        // updateChildren touches only this key, so other flags are kept: {a: true} updated with
        // key b and false gives {a: true, b: false}.
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put(key, subscribe);

        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(user.getId()).child(SUBSCRIBE_KEY).updateChildren(taskMap)
                .addOnCompleteListener(task);
    }

    /**
     * One-time read of the subscribe map. The listener is called only when the node holds data; a
     * missing node or a cancelled read never reaches it.
     */
    public static void getSubscribeList(UserModel userModel, final CompleteListener listener) {
        if (userModel == null)
            return;
        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(userModel.getId()).child(SUBSCRIBE_KEY)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot == null)
                            return;
                        // A node with keyed children comes back as a Map, so this cast holds while
                        // subscribe stays keyed by topic.
                        Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                        if (value == null)
                            return;
                        listener.setList(value);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads the whole reports node and scans it for a report by this user on this message,
     * comparing ids without regard to case. A match shows a warning dialog and stops. Otherwise a
     * new report holding the message and the reporter is pushed. The listener only hears about
     * that new write, so a repeated report never calls it.
     */
    public static void sendReport(final Context context, @NonNull final UserModel currentUser, @NonNull final ChatModel chatModel,
                                  final OnCompleteListener listener) {
        if (currentUser == null)
            return;

        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(REPORTS_KEY);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean isReport = false;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    ReportModel model = ds.getValue(ReportModel.class);
                    Log.d(TAG, "onDataChange: " + model);
                    // Entries missing a message or a reporter are skipped instead of breaking the
                    // scan.
                    if (model != null && model.getChatModel() != null && model.getChatModel().getId().equalsIgnoreCase(chatModel.getId())
                            && model.getUserReport() != null && model.getUserReport().getId().equalsIgnoreCase(currentUser.getId())) {
                        isReport = true;

                        SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setContentText(context.getString(R.string.report_error_message));
                        alertDialog.setCancelable(false);
                        alertDialog.setConfirmText(context.getString(R.string.ok));
                        alertDialog.show();
                        break;
                    }
                }
                if (!isReport) {
                    DatabaseReference newRef = reference.push();
                    ReportModel reportModel = new ReportModel();
                    reportModel.setId(newRef.getKey());
                    reportModel.setChatModel(chatModel);
                    reportModel.setUserReport(currentUser);
                    Log.d(TAG, "onDataChange:add " + reportModel);
                    newRef.setValue(reportModel)
                            .addOnCompleteListener(listener);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Merges only the image field into users/<id> and leaves the rest of the record as it is.
     */
    public static void saveImage(UserModel currentUser, String url, OnCompleteListener listener) {
        if (currentUser == null)
            return;
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put(IMAGE_KEY, url);
        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(currentUser.getId()).updateChildren(taskMap)
                .addOnCompleteListener(listener);
    }

    /**
     * Same merge as saveImage, but on the username field; the profile cached in SharedPrefs is not
     * updated here.
     */
    public static void updateName(UserModel currentUser, String name, OnCompleteListener listener) {
        if (currentUser == null)
            return;
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("username", name);

        FirebaseDatabase.getInstance().getReference().child(USER_KEY)
                .child(currentUser.getId()).updateChildren(taskMap)
                .addOnCompleteListener(listener);
    }

    /**
     * Receives the subscribe map from getSubscribeList, keyed by topic with its stored flag.
     */
    public interface CompleteListener {
        void setList(Map<String, Object> list);
    }
}
