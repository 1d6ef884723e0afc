/*
 * Lists topic categories with a checkbox for each, showing and reporting subscription state.
 * setSelectedTopics copies a map of category id to boolean onto the matching CatModel entries and
 * rebinds. Toggling a checkbox calls the CallBack with the stored user, the category id as a
 * string and the new checked state. The adapter changes the CatModel objects inside the list it
 * was given.
 */
package com.selmevia.nostaljiafm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selmevia.nostaljiafm.Model.CatModel;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;

import java.util.ArrayList;
import java.util.Map;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.TopicsAdapterVH> {

    Context mContext;
    Map<String, Object> selectedTopics;
    CallBack mCallBack;
    UserModel userModel;
    ArrayList<CatModel> catModelNews;

    public CallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Implemented by the host to act on a subscribe or unsubscribe toggle.
     */
    public interface CallBack {
        void sendSubscrib(UserModel userModel, String catId, boolean isSuscrib);
    }

    public TopicsAdapter(Context mContext, ArrayList<CatModel> catModelNews) {
        this.mContext = mContext;
        // The user is read once here, so a user saved later is not seen by this adapter.
        userModel = SharedPrefs.getUser(mContext);
        this.catModelNews = catModelNews;
    }

    public void setSelectedTopics(Map<String, Object> selectedTopics) {
        this.selectedTopics = selectedTopics;

        // Each key is matched case-insensitively against the string form of a category id, and
        // only the first match is updated. For example, an entry "7" → true marks the category
        // with id 7 as subscribed. Keys with no matching category are ignored, and a value that is
        // not a Boolean fails the cast.
        for (String key : selectedTopics.keySet()) {
            boolean value = (boolean) selectedTopics.get(key);
            for (int i = 0; i < catModelNews.size(); i++) {
                if (String.valueOf(catModelNews.get(i).getId()).equalsIgnoreCase(key)) {
                    catModelNews.get(i).setSbuscribe(value);
                    break;
                }
            }
        }
        // Rebinds all rows so the checkboxes show the merged flags.
        notifyDataSetChanged();
    }

    @Override
    public TopicsAdapterVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TopicsAdapterVH(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_topices, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TopicsAdapterVH topicsAdapterVH, final int i) {

        topicsAdapterVH.tvTopice.setText(catModelNews.get(i).getName());

        // The old listener is detached first so that setChecked on a recycled row does not fire it
        // and report a change the user never made.
        topicsAdapterVH.rbTopice.setOnCheckedChangeListener(null);
        topicsAdapterVH.rbTopice.setChecked(catModelNews.get(i).isSbuscribe());
        topicsAdapterVH.rbTopice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mCallBack != null) {
                    // The id is turned into a string, and b is the new checked state. The position
                    // i was captured at bind time.
                    mCallBack.sendSubscrib(userModel, catModelNews.get(i).getId() + "", b);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // The row count follows the category list, which setSelectedTopics updates in place
        // without adding or removing entries.
        return catModelNews.size();
    }

    public class TopicsAdapterVH extends RecyclerView.ViewHolder {
        TextView tvTopice;
        CheckBox rbTopice;

        public TopicsAdapterVH(View itemView) {
            super(itemView);
            tvTopice = itemView.findViewById(R.id.tvTopice);
            rbTopice = itemView.findViewById(R.id.rbTopice);
        }
    }


}
