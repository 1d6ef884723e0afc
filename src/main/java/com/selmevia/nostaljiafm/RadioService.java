/*
 * An Android service that owns at most one MediaPlayer streaming STREAM_URL. A start intent with
 * START_PLAY set to true creates the player and prepares it asynchronously, and onPrepared then
 * starts playback. A setup or playback error goes through streamFailed, which resets FragRadio's
 * toggle and stops the service. onDestroy releases the player, so stopping the service ends the
 * stream.
 */
package com.selmevia.nostaljiafm;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.selmevia.nostaljiafm.Fragments.FragRadio;

import java.io.IOException;

/**
 * Streams the station while started with START_PLAY; stopping the service stops the stream. A
 * stream error stops the service and sets FragRadio's button back.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "RadioService";
    public static final String START_PLAY = "START_PLAY";
    public static final String STREAM_URL = "https://radio.example/live";

    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands that arrive while a player exists are ignored, so a second START_PLAY
        // never opens a second stream. A null intent, or one without the flag, does nothing.
        if (intent != null && intent.getBooleanExtra(START_PLAY, false) && player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            try {
                player.setDataSource(STREAM_URL);
                // Playback starts in onPrepared, once the stream is buffered.
                player.prepareAsync();
            } catch (IOException e) {
                Log.d(TAG, "onStartCommand: " + e.getMessage());
                streamFailed();
            }
        }
        // With START_NOT_STICKY, the system does not restart the service, or the stream, after
        // killing the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: " + what + " " + extra);
        streamFailed();
        // Returning true marks the error as handled, so MediaPlayer does not also report a
        // completion.
        return true;
    }

    private void streamFailed() {
        FragRadio.media_toggle(false, true);
        // stopSelf leads to onDestroy, which releases the player.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
