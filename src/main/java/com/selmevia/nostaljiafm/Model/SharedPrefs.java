/*
 * Stores the signed-in UserModel as one JSON string under the "user" key of the preferences file
 * that the top-level SharedPrefs opens. Jackson does the conversion in both directions. Failures
 * are logged and swallowed: a failed save leaves the old value, and a failed read returns null.
 */
package com.selmevia.nostaljiafm.Model;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Caches the signed-in user in the app's preferences, as JSON.
 */
public class SharedPrefs {
    private static final String TAG = "SharedPrefs";
    private static final String USER_KEY = "user";

    public static void saveUser(UserModel user, Context context) {
        try {
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once, so a getUser right after this sees the new user.
            com.selmevia.nostaljiafm.SharedPrefs.prefs(context).edit()
                    .putString(USER_KEY, new ObjectMapper().writeValueAsString(user)).apply();
        } catch (IOException e) {
            Log.d(TAG, "saveUser: " + e.getMessage());
        }
    }

    /**
     * The cached user, or null when none is stored.
     */
    public static UserModel getUser(Context context) {
        String json = com.selmevia.nostaljiafm.SharedPrefs.prefs(context).getString(USER_KEY, null);
        try {
            // A null json means nothing is cached, as before the first sign-in. Each call uses a
            // fresh ObjectMapper.
            return json == null ? null : new ObjectMapper().readValue(json, UserModel.class);
        } catch (IOException e) {
            Log.d(TAG, "getUser: " + e.getMessage());
            return null;
        }
    }
}
