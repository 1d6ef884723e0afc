package com.selmevia.nostaljiafm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's preferences: the language the news is read in ("ar" or "en").
 */
public class SharedPrefs {
    private static final String LANG_KEY = "lang";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nostaljiafm", Context.MODE_PRIVATE);
    }

    /**
     * The stored language, or the device's language when none is stored.
     */
    public static String getLang(Context context) {
        return prefs(context).getString(LANG_KEY, Locale.getDefault().getLanguage());
    }

    public static void setLang(Context context, String lang) {
        prefs(context).edit().putString(LANG_KEY, lang).apply();
    }
}
