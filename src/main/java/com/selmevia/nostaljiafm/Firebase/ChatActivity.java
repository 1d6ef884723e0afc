/*
 * Shows the shared chat room stored under the chatmodel node of the Realtime Database and lets the
 * signed-in user post to it. onCreate binds the views, then verificaUsuarioLogado reads the
 * Firebase user and the SharedPrefs profile, and lerMessagensFirebase builds the FirebaseUI
 * adapter over that node. onStart and onStop depend on that adapter already existing. Posting
 * needs both a Firebase user and a cached profile, otherwise AuthActivity is opened. Report
 * requests raised by the adapter are passed to FirebaseUtiles.sendReport.
 */
package com.selmevia.nostaljiafm.Firebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selmevia.nostaljiafm.Model.ChatModel;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.adapter.ChatFirebaseAdapter;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Child of the database root that holds every chat message; the adapter's query and
     * sendMessageFirebase both use it.
     */
    static final String CHAT_REFERENCE = "chatmodel";
    private static final String TAG = "ChatActivity";
    private static final int IMAGE_GALLERY_REQUEST = 1;
    private static final int IMAGE_CAMERA_REQUEST = 2;
    private static final int PLACE_PICKER_REQUEST = 3;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    private RecyclerView rvListMessage;
    private LinearLayoutManager mLinearLayoutManager;

    private ImageView btEmoji;
    private EmojiconEditText edMessage;
    private View contentRoot;
    private ImageView btSendMessage;
    private EmojIconActions emojIcon;

    private GoogleApiClient mGoogleApiClient;

    UserModel userModel;

    ChatFirebaseAdapter firebaseAdapter;
    private DatabaseReference mFirebaseDatabaseReference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Views must be bound first, because lerMessagensFirebase attaches the layout manager and
        // the adapter to rvListMessage.
        bindViews();
        verificaUsuarioLogado();

    }


    private void bindViews() {
        contentRoot = findViewById(R.id.contentRoot);
        edMessage = (EmojiconEditText) findViewById(R.id.editTextMessage);
        btSendMessage = (ImageView) findViewById(R.id.buttonMessage);
        btSendMessage.setOnClickListener(this);
        btEmoji = (ImageView) findViewById(R.id.buttonEmoji);
        emojIcon = new EmojIconActions(this, contentRoot, edMessage, btEmoji);
        emojIcon.ShowEmojIcon();
        rvListMessage = (RecyclerView) findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Lays the list out from its end, so it opens showing the newest messages.
        mLinearLayoutManager.setStackFromEnd(true);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonMessage) {
            // Without a cached profile or a Firebase session, the user is sent to sign in and this
            // screen closes, so the chat must be opened again after sign-in.
            if (userModel == null || mFirebaseUser == null) {
                startActivity(new Intent(ChatActivity.this, AuthActivity.class));
                finish();
                return;
            }
            sendMessageFirebase();
        }
    }

    /**
     * Reads the session and profile once. userModel is handed to the adapter here, so a profile
     * saved later is not seen until this runs again.
     */
    private void verificaUsuarioLogado() {
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        userModel =  SharedPrefs.getUser(this);
        lerMessagensFirebase();
    }

    private void sendMessageFirebase() {
        Log.d(TAG, "sendMessageFirebase: " + userModel);
        if (userModel == null) {
            verificaUsuarioLogado();
            return;
        }
        String message = edMessage.getText().toString();
        ChatModel chatModel = new ChatModel(userModel, message);
        // push() creates a new time-ordered unique key. Storing it as the message id lets
        // FirebaseUtiles.sendReport match reports to this message.
        DatabaseReference databaseReference = mFirebaseDatabaseReference.child(CHAT_REFERENCE).push();
        chatModel.setId(databaseReference.getKey());
        // The write is not awaited: the field is cleared at once, and the message shows up through
        // the adapter's listener on the chatmodel query.
        databaseReference.setValue(chatModel);
        edMessage.setText(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // firebaseAdapter is created in onCreate, which always runs before onStart.
        firebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        firebaseAdapter.stopListening();
    }


    ///Firebase
    private void lerMessagensFirebase() {
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        FirebaseRecyclerOptions<ChatModel> options =
                new FirebaseRecyclerOptions.Builder<ChatModel>()
                        .setQuery(mFirebaseDatabaseReference.child(CHAT_REFERENCE), ChatModel.class)
                        .setLifecycleOwner(this)
                        .build();

        firebaseAdapter = new ChatFirebaseAdapter(this, options, userModel);
        firebaseAdapter.setCallBack(new ChatFirebaseAdapter.CallBack() {
            @Override
            public void sendReport(UserModel userModel, ChatModel model) {
                FirebaseUtiles.sendReport(ChatActivity.this, userModel, model, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d(TAG, "sendReport: " + task.isSuccessful());
                    }
                });
            }
        });

        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = firebaseAdapter.getItemCount();
                // Example: with 10 items and a message inserted at position 9, a last visible
                // position of 8 scrolls to it, while 5 leaves the list where it is.
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                //If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    rvListMessage.scrollToPosition(positionStart);
                }
            }
        });

        rvListMessage.setLayoutManager(mLinearLayoutManager);
        rvListMessage.setAdapter(firebaseAdapter);
    }


}
