/*
 * Shows news categories as tabbed pages. When its view is created it starts a background task that
 * downloads the category list as JSON, then builds one page per category through a NewsViewPager
 * adapter and ties the tab strip to the pager. The progress bar is shown before the download and
 * hidden after the result is handled, whether or not parsing succeeded. The back button moves the
 * host HomePage pager to position 1. The settings button opens SettingsActivity directly when a
 * user is stored; otherwise it goes through AuthActivity with request code 909 and continues to
 * settings in onActivityResult on success.
 */
package com.selmevia.nostaljiafm.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selmevia.nostaljiafm.Firebase.AuthActivity;
import com.selmevia.nostaljiafm.Model.CatModel;
import com.selmevia.nostaljiafm.Model.SharedPrefs;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.Screens.HomePage;
import com.selmevia.nostaljiafm.Screens.SettingsActivity;
import com.selmevia.nostaljiafm.Utils;
import com.selmevia.nostaljiafm.adapter.NewsViewPager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragNews extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView btnBack, btnSetting;
    private ProgressBar progressBar;
    private TabLayout tabLayout;

    /**
     * The bundle is empty, but setting it means getArguments() never returns null for instances
     * made here.
     */
    public static FragNews newInstance() {
        Bundle args = new Bundle();
        FragNews fragment = new FragNews();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_news, null, false);
        viewPager = v.findViewById(R.id.viewPagerNews);
        btnBack = v.findViewById(R.id.btnBack);
        btnSetting = v.findViewById(R.id.btnSetting);
        progressBar = v.findViewById(R.id.progressBar);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        Utils.rotateView(getContext(), btnBack);
        btnBack.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        // Started last because execute() runs onPreExecute at once on this thread, and that uses
        // progressBar; onPostExecute later uses viewPager and tabLayout, so all must be assigned
        // first.
        new CatNews().execute();
        return v;
    }

    /**
     * Fetches the category list on a background thread and turns it into tabs on the main thread;
     * the String parameters of execute are not read.
     */
    class CatNews extends AsyncTask<String, Void, String> {

        /**
         * Evaluated when the task is constructed, on the main thread, using the SharedPrefs of the
         * root package rather than the Model one imported above. A stored "ar" in any case adds
         * nothing; any other value appends the English flag, e.g. "en" gives a URL ending in
         * "&lang=en".
         */
        String lang = com.selmevia.nostaljiafm.SharedPrefs.getLang(getContext()).equalsIgnoreCase("ar") ? "" : "&lang=en";
        public String urlCats = "https://news.example/?rest_route=/wp/v2/categories" + lang;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            Log.d("Constraints", "onPreExecute: " + urlCats);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reads the whole body line by line and re-adds a newline after each, so the result is
            // the raw response text.
            StringBuffer chaine = new StringBuffer("");
            try {
                URL url = new URL(urlCats);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    chaine.append(line + "\n");
                }
                reader.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Constraints", "onPostExecute: " + e.getMessage());
                return null;
            }
            return chaine.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A fragment that has left its activity sets up no pages.
            if (s != null && isAdded()) {
                try {
                    ArrayList<CatModel> models = new ArrayList<>();
                    // The body must be a top-level JSON array of category objects, each with id,
                    // parent, count, description and name. One missing field throws and leaves the
                    // pager without any pages.
                    JSONArray resposeObject = new JSONArray(s);
                    for (int i = 0; i < resposeObject.length(); i++) {
                        CatModel model = new CatModel();
                        model.setId(resposeObject.getJSONObject(i).getInt("id"));
                        model.setParent(resposeObject.getJSONObject(i).getInt("parent"));
                        model.setCount(resposeObject.getJSONObject(i).getInt("count"));
                        model.setDescription(resposeObject.getJSONObject(i).getString("description"));
                        model.setName(resposeObject.getJSONObject(i).getString("name"));
                        models.add(model);
                    }
                    NewsViewPager catAdapter = new NewsViewPager(getChildFragmentManager(), models);
                    viewPager.setAdapter(catAdapter);
                    // Keeps every category page alive off-screen. With an empty list the limit is
                    // 0, which ViewPager raises to its minimum of 1.
                    viewPager.setOffscreenPageLimit(catAdapter.getCount());
                    // Tab titles are taken from the adapter's page titles, so this must come after
                    // setAdapter.
                    tabLayout.setupWithViewPager(viewPager);
                    Log.d("Constraints", "onPostExecute:1 " + models);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Constraints", "onPostExecute:2 " + e.getMessage());
                }
            }
            // Runs after a null result, a parse failure and a success alike, so the spinner is
            // hidden once the task ends.
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 909: returning from the sign-in screen opened by the settings button
        if (requestCode == 909 && resultCode == getActivity().RESULT_OK) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Tells apart the two buttons registered in onCreateView by their view ids.
        switch (v.getId()) {
            case R.id.btnBack:
                try {
                    ((HomePage) getActivity()).viewPager.setCurrentItem(1);
                } catch (Exception e) {
                }
                break;
            case R.id.btnSetting:
                // With no stored user, sign-in comes first. Its result arrives in
                // onActivityResult, which opens settings only on RESULT_OK.
                if (SharedPrefs.getUser(getContext()) == null) {
                    startActivityForResult(new Intent(getContext(), AuthActivity.class), 909);
                } else {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                break;

        }
    }
}
