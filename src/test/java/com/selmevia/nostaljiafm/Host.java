package com.selmevia.nostaljiafm;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selmevia.nostaljiafm.Fragments.FragRadio;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import news.NewsSite;

/**
 * The host's part, for the tests and the start: the news stand-in, Picasso's provider, a signed-out
 * app with an empty database, and running the main looper while background work finishes.
 */
public class Host {
    public static HttpsServer news;

    /** Serves the content file on the site's port; news.example points here (see pom.xml). */
    public static void serveNews(String jsonFile) throws Exception {
        if (news != null)
            news.stop(0);
        news = NewsSite.start(443, jsonFile, System.getProperty("news.key"), "changeit".toCharArray());
    }

    public static void boot() throws Exception {
        if (news == null)
            serveNews("stubs/news/news.json");
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.selmevia.nostaljiafm.com.squareup.picasso").close();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        FragRadio.service_status = false;
        idle();
    }

    /**
     * Waits for the fetches queued so far. Run after each test, so that no fetch posts its result
     * while Robolectric sets up the next test, where the main looper runs before the app exists.
     */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // the fetches share this serial queue
        done.await(10, TimeUnit.SECONDS);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for 5 seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** The database's value at path, read once. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }
}
