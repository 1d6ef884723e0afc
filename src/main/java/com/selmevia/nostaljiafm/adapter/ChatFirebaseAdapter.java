/*
 * Binds Firebase chat message records to a RecyclerView, drawing each message with either a
 * right-side or a left-side layout depending on its author. getItemViewType picks the side by
 * comparing the author id with the adapter's current user. onCreateViewHolder inflates the
 * matching holder. onBindViewHolder fills in the message text, author name, avatar and relative
 * time, and on left rows it wires a report button to the CallBack. The current user is shared
 * state, so replacing it rebinds every row. Both holder classes use the adapter's Context for
 * drawables and Glide loads.
 */
package com.selmevia.nostaljiafm.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.selmevia.nostaljiafm.Model.ChatModel;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class ChatFirebaseAdapter extends FirebaseRecyclerAdapter<ChatModel, RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder. RIGHT_MSG
     * marks the current user's own messages.
     */
    private static final int LEFT_MSG = 1;
    private static final int RIGHT_MSG = 0;
    private static final String TAG = "ChatFirebaseAdapter";
    Context mContext;
    /**
     * Receives report requests from left-side rows. It stays null until setCallBack is called, and
     * a null callback makes the report button do nothing.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the host to handle a report tapped on a message row.
     */
    public interface CallBack {
        void sendReport(UserModel userModel, ChatModel model);
    }

    /**
     * Adapter that shows chat messages, own messages on the right and others on the left.
     *
     * @param options       the Firebase query options for the messages
     * @param currentUser   the currently "logged in" user
     */
    public ChatFirebaseAdapter(Context mContext, FirebaseRecyclerOptions options, UserModel currentUser) {
        super(options);

        // The options are kept in a field as well as passed to the superclass.
        this.options = options;
        this.currentUser = currentUser;
        this.mContext = mContext;
        Log.d(TAG, "ChatFirebaseAdapter: " + currentUser);

    }

    public UserModel getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserModel currentUser) {
        this.currentUser = currentUser;
        // A full rebind is needed because the left or right side of every row depends on this
        // user, so each row's view type must be recomputed.
        notifyDataSetChanged();
    }

    FirebaseRecyclerOptions options;
    private UserModel currentUser;




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {


        // viewType comes from getItemViewType. Only RIGHT_MSG gets the right layout, and any other
        // value falls through to the left layout.
        if (viewType == RIGHT_MSG) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_right, parent, false);
            return new RChatViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_left, parent, false);
            return new SChatViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int index) {
        // Need to override this method
        ChatModel item = getItem(index);

        Log.d(TAG, "getItemViewType: " + item);
        // Example: if the current user's id is "u1", a message whose user model has id "u1"
        // returns RIGHT_MSG, while id "u2" or no user model returns LEFT_MSG. With no current
        // user, every row is LEFT_MSG.
        if (currentUser != null) {
            // A message without a user model is shown on the left.
            if (item.getUserModel() != null && item.getUserModel().getId().equals(currentUser.getId())) {
                return RIGHT_MSG;
            } else {
                return LEFT_MSG;
            }
        } else {
            return LEFT_MSG;
        }

    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull final ChatModel model) {


        final UserModel userModel = model.getUserModel();

        // The holder type was fixed by onCreateViewHolder from this item's view type, so the
        // instanceof check tells right rows from left rows.
        if (holder instanceof RChatViewHolder) {

            RChatViewHolder holder1 = (RChatViewHolder) holder;

            holder1.setTxtMessage(model.getMessage());
            if (userModel != null)
                holder1.setTxtUsername(userModel.getUsername(), userModel.isAdmin());

            // This is called even when userModel is null. setUserImage then resets the view to the
            // default icon.
            holder1.setUserImage(userModel);
            // The long is turned into a string and parsed back in converteTimestamp. Any exception
            // from reading or formatting the timestamp is swallowed, so the rest of the row still
            // binds.
            try {
                holder1.setTvTimestamp(model.getTimestampCreatedLong() + "");
            } catch (Exception e) {

            }

        } else {
            SChatViewHolder holder1 = (SChatViewHolder) holder;
            holder1.setTxtMessage(model.getMessage());
            if (userModel != null)
                holder1.setTxtUsername(userModel.getUsername(), userModel.isAdmin());


            // The report button is hidden only for messages whose author is an admin. It stays
            // visible when the author is unknown.
            holder1.btnReport.setVisibility(userModel != null && userModel.isAdmin() ? View.GONE : View.VISIBLE);
            holder1.setUserImage(userModel);
            try {
                holder1.setTvTimestamp(model.getTimestampCreatedLong() + "");
            } catch (Exception e) {

            }


            // A new listener is set on every bind, replacing the one from the row's earlier item,
            // so the report always refers to the model bound now. It passes the adapter's current
            // user together with that message.
            holder1.btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (callBack != null) {
                        callBack.sendReport(currentUser, model);
                    }

                }
            });


        }


    }


    /**
     * Parses a millisecond epoch string and formats it relative to now with one-second resolution.
     * For example, a value 30000 ms before the current time gives a "30 seconds ago" style text. A
     * non-numeric string such as "null" makes Long.parseLong throw NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Holder for right-side rows, which show messages by the current user.
     */
    public class RChatViewHolder extends RecyclerView.ViewHolder {

        TextView tvTimestamp;
        EmojiconTextView txtMessage;
        TextView tvUsername;
        ImageView ivUser;
        LinearLayout layout;
        RelativeLayout main_layout;
        /**
         * This view is looked up here but only the left-side holder's report button is wired in
         * onBindViewHolder.
         */
        TextView btnReport;

        public RChatViewHolder(View itemView) {
            super(itemView);

            btnReport = (TextView) itemView.findViewById(R.id.btnReport);
            tvTimestamp = (TextView) itemView.findViewById(R.id.timestamp);
            tvUsername = (TextView) itemView.findViewById(R.id.tvUsername);
            txtMessage = (EmojiconTextView) itemView.findViewById(R.id.txtMessage);
            ivUser = (ImageView) itemView.findViewById(R.id.ivUserChat);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            main_layout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
        }

        public void setTxtMessage(String message) {
            if (txtMessage == null) return;
            txtMessage.setText(message);
        }

        /**
         * If the layout has no username view, the method returns before the background is set.
         * Otherwise admins get the admin bubble and everyone else gets the standard right bubble.
         */
        public void setTxtUsername(String username, boolean isAdmin) {
            if (tvUsername == null) return;
            tvUsername.setText(username);
            if (!isAdmin)
                main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_chat_message_right));
            else
                main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_r_admin));
        }

        public void setTvTimestamp(String mileSegundos) {
            if (tvTimestamp == null) return;
            tvTimestamp.setText(converteTimestamp(mileSegundos));
        }

        /**
         * Shows default_icon when there is no user or image, so a recycled row drops its earlier
         * picture.
         */
        public void setUserImage(UserModel model) {
            if (ivUser == null) return;
            // Clearing first cancels any pending Glide load for this view, so a late image from
            // the row's earlier item cannot land on it.
            Glide.with(mContext).clear(ivUser);
            ivUser.setImageResource(R.drawable.default_icon);
            if (model == null) return;
            if (model.getImage() == null) return;


            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_icon);
            options.error(R.drawable.default_icon);
            //showing user profile image into imageview using glide library
            Glide.with(mContext)
                    .setDefaultRequestOptions(options)
                    .load(Uri.parse(model.getImage()))
                    .into(ivUser);


        }

    }

    /**
     * Holder for left-side rows, which show other users' messages and carry the report button.
     */
    public class SChatViewHolder extends RecyclerView.ViewHolder {

        TextView tvTimestamp;
        EmojiconTextView txtMessage;
        TextView tvUsername;
        ImageView ivUser;
        LinearLayout layout;
        TextView tvLocation;
        RelativeLayout main_layout;
        TextView btnReport;

        public SChatViewHolder(View v) {
            super(v);

            btnReport = (TextView) v.findViewById(R.id.btnReport);
            tvTimestamp = (TextView) v.findViewById(R.id.timestamp);
            tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            txtMessage = (EmojiconTextView) v.findViewById(R.id.txtMessage);
            ivUser = (ImageView) v.findViewById(R.id.ivUserChat);
            layout = (LinearLayout) v.findViewById(R.id.layout);
            main_layout = (RelativeLayout) v.findViewById(R.id.layout_main);
        }

        public void setTxtMessage(String message) {
            if (txtMessage == null) return;
            txtMessage.setText(message);
        }

        /**
         * Same rule as the right holder, but it uses the left-side standard and admin backgrounds.
         */
        public void setTxtUsername(String username, boolean isAdmin) {
            if (tvUsername == null) return;
            tvUsername.setText(username);
            if (!isAdmin)
                main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_chat_message));
            else
                main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_l_admin));
        }

        public void setTvTimestamp(String mileSegundos) {
            if (tvTimestamp == null) return;
            tvTimestamp.setText(converteTimestamp(mileSegundos));
        }

        public void setUserImage(UserModel model) {
            if (ivUser == null) return;
            // This clears the pending load before resetting to the default icon, as in
            // RChatViewHolder.setUserImage.
            Glide.with(mContext).clear(ivUser);
            ivUser.setImageResource(R.drawable.default_icon);
            if (model == null) return;
            if (model.getImage() == null) return;


            // The placeholder and error drawables keep the default icon showing while the image
            // loads or if it fails.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_icon);
            options.error(R.drawable.default_icon);
            //showing user profile image into imageview using glide library
            Glide.with(mContext)
                    .setDefaultRequestOptions(options)
                    .load(Uri.parse(model.getImage()))
                    .into(ivUser);


        }

    }
}
