package com.selmevia.nostaljiafm;

import android.content.Context;
import android.view.View;

public class Utils {

    /**
     * Turns the view round when the news is read in Arabic, the right-to-left language, so a back
     * arrow points the right way.
     */
    public static void rotateView(Context context, View view) {
        if (SharedPrefs.getLang(context).equalsIgnoreCase("ar")) {
            view.setRotation(180);
        }
    }
}
