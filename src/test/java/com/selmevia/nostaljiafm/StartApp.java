/*
 * Boots the app as it would be launched, waits, then prints the visible view tree of HomePage to
 * standard output, one view per line, indented two spaces per level. Each line gives the view's
 * class, its id name if it has one, and its text or content description in quotes, e.g.
 * ImageButton #play_pause_view "Play".
 */
package com.selmevia.nostaljiafm;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmevia.nostaljiafm.Screens.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens HomePage as the launcher would, with the news stand-in serving its sample, and
 * prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.boot();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // The condition is never true, so the wait lasts as long as Host.idleUntil allows before
        // printing.
        Host.idleUntil(() -> false);
        print(home.getWindow().getDecorView(), "");
    }

    static void print(View v, String indent) {
        // Hidden or wholly off-screen views are skipped together with everything inside them.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
            return;
        String line = v.getClass().getSimpleName();
        try {
            // Views without an id (id zero or below) get no name, and an id with no resource name
            // is also left out.
            line += v.getId() <= 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        System.out.println(indent + line + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
