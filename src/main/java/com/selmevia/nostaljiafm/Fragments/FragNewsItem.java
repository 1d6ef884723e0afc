/*
 * Shows the posts of one news category in a vertical list. newInstance puts the category id and
 * name in the fragment arguments. onCreateView reads them back and starts a background task that
 * downloads the category's posts as JSON. The task converts each post into a NewsModel tagged with
 * the category name and hands the list to a NewsAdapter on the RecyclerView. The progress bar is
 * visible while the download runs and hidden once the result is handled.
 */
package com.selmevia.nostaljiafm.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selmevia.nostaljiafm.Model.NewsModel;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.SharedPrefs;
import com.selmevia.nostaljiafm.adapter.NewsAdapter;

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

public class FragNewsItem extends Fragment implements View.OnClickListener {

    RecyclerView rvNews;
    public ProgressBar progressBar;
    String catName;

    /**
     * Stores the id under "cat" and the name under "cat_name"; onCreateView reads the same keys,
     * so they must stay in step. Arguments also survive fragment re-creation, unlike constructor
     * parameters.
     */
    public static FragNewsItem newInstance(int catId, String catName) {
        Bundle args = new Bundle();
        args.putInt("cat", catId);
        args.putString("cat_name", catName);
        FragNewsItem fragment = new FragNewsItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_news_item, null, false);
        rvNews = v.findViewById(R.id.rvNews);
        progressBar=v.findViewById(R.id.progressBar);
        // Requires non-null arguments, so the fragment must come from newInstance; a missing "cat"
        // key reads as 0.
        int catId = getArguments().getInt("cat");
        catName = getArguments().getString("cat_name");
        // Started after progressBar is assigned, because execute() calls onPreExecute at once on
        // this thread.
        new getNews(catId).execute();
        return v;
    }

    /**
     * Builds its URL in the constructor, so getContext() is read while the fragment is attached;
     * the String execute parameters are ignored.
     */
    class getNews extends AsyncTask<String, Void, String> {

        public String urlCats = "";

        public getNews(int catID) {
            // For category 12 and a non-Arabic language the URL ends in "categories=12&lang=en";
            // with "ar" in any case the language parameter is left off.
            urlCats = "https://news.example/?rest_route=/wp/v2/posts&categories=" + catID + (SharedPrefs.getLang(getContext()).equalsIgnoreCase("ar") ? "" : "&lang=en");
            Log.d("Constraints", "getNews: "+urlCats);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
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
                // Returning null on any I/O error, including an error HTTP status, tells
                // onPostExecute to skip parsing.
                return null;
            }
            return chaine.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    ArrayList<NewsModel> models = new ArrayList<>();
                    // Each post must have id, date, image and a rendered title, excerpt and
                    // content. One missing field throws, aborts the whole list and leaves the
                    // RecyclerView without an adapter.
                    JSONArray resposeObject = new JSONArray(s);
                    for (int i = 0; i < resposeObject.length(); i++) {
                        NewsModel model = new NewsModel();
                        model.setId(resposeObject.getJSONObject(i).getInt("id"));
                        model.setDate(resposeObject.getJSONObject(i).getString("date"));
                        model.setImage(resposeObject.getJSONObject(i).getString("image"));
                        model.setTitle(resposeObject.getJSONObject(i).getJSONObject("title").getString("rendered"));
                        model.setExcerpt(resposeObject.getJSONObject(i).getJSONObject("excerpt").getString("rendered"));
                        model.setContent(resposeObject.getJSONObject(i).getJSONObject("content").getString("rendered"));
                        // Every post gets the name of the category this fragment shows, not a
                        // value from the response.
                        model.setCat(catName);
                        models.add(model);
                    }
                    NewsAdapter newsAdapter = new NewsAdapter(getActivity(), models);
                    // A new layout manager and adapter are set on each completed load, replacing
                    // any earlier ones.
                    rvNews.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    rvNews.setAdapter(newsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Constraints", "onPostExecute:2 " + e.getMessage());
                }
            }
            // Reached on every outcome, so the spinner does not stay visible after the task
            // finishes.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
