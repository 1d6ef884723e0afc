/*
 * Builds the settings screen: a language radio group bound to the stored language, and a topic
 * list filled in stages. CatTopics downloads the categories JSON on the AsyncTask thread. Its
 * onPostExecute parses the id and name into CatModels, installs a TopicsAdapter, and only then
 * asks FirebaseUtiles for the cached user's subscriptions to tick the boxes. Toggling a box calls
 * FirebaseUtiles.updateSubscribeList for that category, and the outcome is only logged.
 */
package com.selmevia.nostaljiafm.Screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selmevia.nostaljiafm.Firebase.FirebaseUtiles;
import com.selmevia.nostaljiafm.Model.CatModel;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.SharedPrefs;
import com.selmevia.nostaljiafm.Utils;
import com.selmevia.nostaljiafm.adapter.TopicsAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

/**
 * The signed-in user's news topics, each with a subscription box, and the language the news is
 * read in.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    RecyclerView rvTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rvTopics = findViewById(R.id.rvTopics);
        rvTopics.setLayoutManager(new LinearLayoutManager(this));

        View btnBack = findViewById(R.id.btnBack);
        Utils.rotateView(this, btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup rgLang = findViewById(R.id.rgLang);
        // Any stored or default language other than "ar" (case ignored) checks English; for
        // example, a device language of "tr" checks rbEnglish.
        rgLang.check(SharedPrefs.getLang(this).equalsIgnoreCase("ar") ? R.id.rbArabic : R.id.rbEnglish);
        // The listener is attached after check, so the initial selection does not write the
        // preference.
        rgLang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the preference changes; the topics already loaded keep the old language
                // until the screen is created again.
                SharedPrefs.setLang(SettingsActivity.this, checkedId == R.id.rbArabic ? "ar" : "en");
            }
        });
        // Runs on AsyncTask's default serial executor, the queue that Host.settle waits on in the
        // tests.
        new CatTopics().execute();
    }

    /**
     * Fetches the categories from the same URL as the news page and lists them as topics.
     */
    class CatTopics extends AsyncTask<Void, Void, String> {
        /**
         * This field initializer runs when CatTopics is constructed, so the language is read once,
         * before execute. Arabic uses the plain URL; any other language appends &lang=en.
         */
        String urlCats = "https://news.example/?rest_route=/wp/v2/categories"
                + (SharedPrefs.getLang(SettingsActivity.this).equalsIgnoreCase("ar") ? "" : "&lang=en");

        @Override
        protected String doInBackground(Void... voids) {
            // The \\A delimiter matches only at the start of the input, so next() returns the
            // whole body as one token. The try-with-resources closes the stream.
            try (Scanner scanner = new Scanner(new URL(urlCats).openStream(), "UTF-8")) {
                return scanner.useDelimiter("\\A").next();
            } catch (IOException e) {
                Log.d(TAG, "doInBackground: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result means the download failed and was logged, and the topic list stays
            // empty.
            if (s == null)
                return;
            try {
                // Expects a top-level JSON array. A missing "id" or "name" key throws
                // JSONException, which drops the whole list, not just that item.
                JSONArray array = new JSONArray(s);
                ArrayList<CatModel> cats = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    CatModel model = new CatModel();
                    model.setId(array.getJSONObject(i).getInt("id"));
                    model.setName(array.getJSONObject(i).getString("name"));
                    cats.add(model);
                }
                final TopicsAdapter adapter = new TopicsAdapter(SettingsActivity.this, cats);
                adapter.setmCallBack(new TopicsAdapter.CallBack() {
                    @Override
                    public void sendSubscrib(UserModel userModel, String catId, boolean isSuscrib) {
                        FirebaseUtiles.updateSubscribeList(SettingsActivity.this, catId, isSuscrib, new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                Log.d(TAG, "sendSubscrib: " + task.isSuccessful());
                            }
                        });
                    }
                });
                rvTopics.setAdapter(adapter);
                // The stored subscriptions check their boxes once the categories are listed.
                FirebaseUtiles.getSubscribeList(com.selmevia.nostaljiafm.Model.SharedPrefs.getUser(SettingsActivity.this), new FirebaseUtiles.CompleteListener() {
                    @Override
                    public void setList(Map<String, Object> list) {
                        // Hands the stored subscription map to the adapter as it is.
                        adapter.setSelectedTopics(list);
                    }
                });
            } catch (JSONException e) {
                // A parse failure leaves rvTopics without an adapter.
                Log.d(TAG, "onPostExecute: " + e.getMessage());
            }
        }
    }
}
