/*
 * Robolectric tests of the radio page, the page HomePage opens on. setUp builds a fresh HomePage
 * after Host.boot, and tearDown calls Host.settle. tap clicks a view and idles so that posted work
 * has run before the asserts. Playback checks follow the intent the play button sends:
 * startedService builds RadioService from that recorded intent, so the tests can reach its
 * MediaPlayer through Robolectric's shadow. The last test checks that the social, info, news and
 * chat buttons open pages, a dialog or another pager page.
 */
package com.selmevia.nostaljiafm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.selmevia.nostaljiafm.Firebase.ChatActivity;
import com.selmevia.nostaljiafm.Fragments.FragRadio;
import com.selmevia.nostaljiafm.Screens.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    HomePage home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        home = Robolectric.buildActivity(HomePage.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * Returns the clicked view so tests can read its content description ("Play" or "Pause")
     * afterwards.
     */
    View tap(int id) {
        View v = home.findViewById(id);
        v.performClick();
        Host.idle();
        return v;
    }

    /** Starts the service as the system would for the intent that the play button sent. */
    ServiceController<RadioService> startedService() {
        // Robolectric records started services without running them. The extra must show a play
        // request before the service is created and given onStartCommand with flags 0 and start id
        // 1.
        Intent intent = shadowOf(home).getNextStartedService();
        assertTrue(intent.getBooleanExtra(RadioService.START_PLAY, false));
        return Robolectric.buildService(RadioService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void opensOnTheRadioPage() {
        assertEquals(1, home.viewPager.getCurrentItem());
        assertTrue(home.findViewById(R.id.play_pause_view).isShown());
    }

    @Test
    public void playStreamsTheStationAndPauseStopsIt() {
        // The shadow player accepts only data sources that have media info registered; here a
        // 600000 ms stream with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioService.STREAM_URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        View button = tap(R.id.play_pause_view);
        assertEquals("Pause", button.getContentDescription());
        ServiceController<RadioService> service = startedService();
        MediaPlayer player = service.get().player;
        // Idling lets the preparation finish so that playback has started before the asserts.
        Host.idle();
        assertEquals(DataSource.toDataSource(RadioService.STREAM_URL), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        tap(R.id.play_pause_view);
        assertEquals("Play", button.getContentDescription());
        // Pausing stops the service through stopService. Destroying it afterwards must leave the
        // player in END, the state after release.
        assertEquals(RadioService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void streamErrorsStopTheServiceAndResetTheButton() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioService.STREAM_URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        View button = tap(R.id.play_pause_view);
        ServiceController<RadioService> service = startedService();
        // Simulates the server dropping the stream while it plays.
        shadowOf(service.get().player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The static flag is cleared together with the button, so a later tap starts playback
        // again.
        assertFalse(FragRadio.service_status);
        assertEquals("Play", button.getContentDescription());

        // A stream that can't be opened at all ends the same way.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RadioService.STREAM_URL), new IOException("unreachable"));
        tap(R.id.play_pause_view);
        assertTrue(shadowOf(startedService().get()).isStoppedBySelf());
        assertEquals("Play", button.getContentDescription());
    }

    @Test
    public void linksOpenTheirPages() {
        tap(R.id.facebook_btn);
        // Only the Facebook link is checked exactly; the other links must be https ACTION_VIEW
        // intents.
        assertEquals("https://www.facebook.com/pages/100000000000000", shadowOf(home).getNextStartedActivity().getDataString());
        int[] buttons = {R.id.instagram_btn, R.id.youtube_btn, R.id.snap_btn, R.id.twitter_btn};
        for (int id : buttons) {
            tap(id);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().startsWith("https://"));
        }

        tap(R.id.info_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog).performClick();
        assertFalse(dialog.isShowing());

        tap(R.id.btnNews);
        assertEquals(0, home.viewPager.getCurrentItem());
        home.viewPager.setCurrentItem(1);
        // Chat opens its own activity and leaves the pager on the radio page.
        tap(R.id.btnChat);
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, home.viewPager.getCurrentItem());
    }
}
