/*
 * Robolectric tests of the news page inside HomePage, its category pages, the full-post screen and
 * the settings screen. Each test starts after Host.boot and ends with Host.settle. openNews stores
 * a language, builds a fresh HomePage and hands over to newsPage. newsPage turns the pager to page
 * 0 and waits until the progress bar is gone, which the tests take as the end of the tabs' fetch.
 * fragment finds the news fragment or one category's page in home's fragment managers, and tabs
 * joins the tab titles so a whole set can be compared as one string.
 */
package com.selmevia.nostaljiafm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selmevia.nostaljiafm.Fragments.FragNews;
import com.selmevia.nostaljiafm.Fragments.FragNewsItem;
import com.selmevia.nostaljiafm.Model.UserModel;
import com.selmevia.nostaljiafm.Screens.HomePage;
import com.selmevia.nostaljiafm.Screens.NewsMoreActivity;
import com.selmevia.nostaljiafm.Screens.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Replaced by every openNews call, so fragment() always searches the newest HomePage.
     */
    HomePage home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /** Opens the news page in the given language and waits for its fetch. */
    View openNews(String lang) throws Exception {
        // Stored before the activity is built, so the new HomePage starts in that language; the
        // tests switch language by calling openNews again.
        SharedPrefs.setLang(RuntimeEnvironment.getApplication(), lang);
        // setup() takes the activity through create, start and resume, so its fragments and their
        // views exist when newsPage runs.
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        return newsPage();
    }

    /** Turns the home pager to the news page and waits for its fetch. */
    View newsPage() throws Exception {
        // Page 0 holds the news; backGoesToTheRadio shows that page 1 is the radio.
        home.viewPager.setCurrentItem(0);
        // The view is captured in a final local so the wait condition below can read it.
        final View news = fragment(FragNews.class, -1).getView();
        // The progress bar is gone after a failed fetch as well, so failingFetchesLeaveNoTabs can
        // also reuse this wait.
        Host.idleUntil(() -> news.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return news;
    }

    /** FragNews, or with cat >= 0 the category's page inside it. */
    Fragment fragment(Class<?> type, int cat) {
        // Searches the top-level fragments and one level of their children only. With cat -1 the
        // first top-level fragment of the type wins. With cat 5 the child whose "cat" argument is
        // 5 wins, which is the Station News page, since the settings screen's first topic writes
        // subscribe/5.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && cat < 0)
                return f;
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (type.isInstance(c) && c.getArguments().getInt("cat") == cat)
                    return c;
        }
        // Callers use the result without a check, so a missing fragment fails the test right at
        // the lookup.
        return null;
    }

    /**
     * Each title gets a trailing ';'. Three tabs give "Station News;Music;Events;", and no tabs
     * give "", the value the failing-fetch test expects.
     */
    String tabs(View news) {
        TabLayout tabLayout = news.findViewById(R.id.tab_layout);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            names.append(tabLayout.getTabAt(i).getText()).append(';');
        return names.toString();
    }

    @Test
    public void tabsFollowTheLanguage() throws Exception {
        View news = openNews("en");
        assertEquals("Station News;Music;Events;", tabs(news));
        // The back arrow keeps its rotation in English and is turned 180 degrees for Arabic, which
        // is written right to left.
        assertEquals(0f, news.findViewById(R.id.btnBack).getRotation(), 0);

        news = openNews("ar");
        assertEquals("أخبار المحطة;موسيقى;فعاليات;", tabs(news));
        assertEquals(180f, news.findViewById(R.id.btnBack).getRotation(), 0);
    }

    @Test
    public void postsOpenInFull() throws Exception {
        openNews("en");
        // Category 5 is Station News; its list holds two posts.
        final RecyclerView rv = fragment(FragNewsItem.class, 5).getView().findViewById(R.id.rvNews);
        // Rows appear only after the adapter is filled and laid out, so the test waits for the
        // first holder.
        Host.idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New morning show", text(row, R.id.tvTitle));
        assertEquals("Golden oldies every morning.", text(row, R.id.tvArticle));
        // The list row shows the date and time with two spaces between them, while the full post
        // at tvHeader shows the "T" form; text() trims only the ends.
        assertEquals("2026-12-01  08:30:00", text(row, R.id.tvDate));
        assertEquals(2, rv.getAdapter().getItemCount());

        row.findViewById(R.id.btnMore).performClick();
        // Robolectric records started activities without launching them, so the detail screen is
        // built from the recorded intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        NewsMoreActivity more = Robolectric.buildActivity(NewsMoreActivity.class, intent).setup().get();
        View page = more.getWindow().getDecorView();
        assertEquals("New morning show", text(page, R.id.tvTitle));
        assertEquals("2026-12-01T08:30:00", text(page, R.id.tvHeader));
        assertEquals("Good Morning airs daily from 7 to 10.", text(page, R.id.tvArticle));
    }

    @Test
    public void recycledRowDropsTheOldImage() throws Exception {
        openNews("en");
        final RecyclerView rv = fragment(FragNewsItem.class, 6).getView().findViewById(R.id.rvNews);
        Host.idleUntil(() -> rv.getAdapter() != null);
        // A holder is made and bound by hand so one row can be bound twice. Binding position 1
        // over position 0 imitates RecyclerView reusing a row.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        rv.getAdapter().bindViewHolder(row, 1); // a post with no image
        // A null drawable shows that position 0's image was cleared, not just left in place.
        assertNull(((ImageView) row.itemView.findViewById(R.id.ivNews)).getDrawable());
    }

    @Test
    public void pagesComeBackAfterTheNewsPageIsRebuilt() throws Exception {
        openNews("en");
        home.viewPager.setCurrentItem(1);
        home.viewPager.setCurrentItem(2); // opens the chat, back on the radio: news' view is rebuilt
        // newsPage turns back to page 0 and waits again; finding rvNews shows the category pages
        // were attached to the rebuilt view.
        assertNotNull(newsPage().findViewById(R.id.rvNews));
    }

    @Test
    public void leavingBeforeTheTabsArriveIsSafe() throws Exception {
        // The latch holds an earlier background task open, so the news fetch cannot finish until
        // the activity is destroyed.
        CountDownLatch left = new CountDownLatch(1);
        AsyncTask.execute(() -> { // the fetch queues behind this
            try {
                left.await();
            } catch (InterruptedException e) {
            }
        });
        ActivityController<HomePage> screen = Robolectric.buildActivity(HomePage.class).setup();
        home = screen.get();
        View news = fragment(FragNews.class, -1).getView();
        // The screen is torn down while the fetch is still held, before any tabs are made.
        screen.pause().stop().destroy();
        left.countDown();
        // Only after the latch opens can the fetch end; the test then needs it to hide the
        // progress bar on the old view without failing.
        Host.idleUntil(() -> news.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, news.findViewById(R.id.progressBar).getVisibility());
    }

    static String text(View v, int id) {
        // Trimmed so that padding around a title or date does not affect the comparisons.
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void failingFetchesLeaveNoTabs() throws Exception {
        // With the news source stopped and cleared, the first openNews fetch fails.
        Host.news.stop(0);
        Host.news = null;
        assertEquals("", tabs(openNews("en")));

        // A category without a name is a body that can't be read.
        File broken = File.createTempFile("news", ".json");
        // Category id 5 has a description but no name, so the body is served but cannot be turned
        // into tabs.
        Files.write(broken.toPath(), "{\"en\":{\"categories\":[{\"id\":5,\"parent\":0,\"description\":\"\"}]}}".getBytes());
        Host.serveNews(broken.getPath());
        assertEquals("", tabs(openNews("en")));
        // Stopped and cleared again, as at the start of this test.
        Host.news.stop(0);
        Host.news = null;
    }

    @Test
    public void backGoesToTheRadio() throws Exception {
        View news = openNews("en");
        news.findViewById(R.id.btnBack).performClick();
        // Page 1 is the radio page, the one RadioTest finds HomePage open on.
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    @Test
    public void settingsSubscribeToTopicsAndChooseTheLanguage() throws Exception {
        UserModel user = new UserModel();
        user.setId("+905550001122");
        // This is the model package's SharedPrefs, which keeps the user; the unqualified
        // SharedPrefs of this package keeps the language.
        com.selmevia.nostaljiafm.Model.SharedPrefs.saveUser(user, RuntimeEnvironment.getApplication());
        // Topic 6 is Music, so the second settings row starts checked.
        FirebaseDatabase.getInstance().getReference().child("users/+905550001122/subscribe").setValue(Collections.singletonMap("6", true));
        openNews("en").findViewById(R.id.btnSetting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        final RecyclerView rv = settings.findViewById(R.id.rvTopics);
        // Waits until all three topic rows exist; position 2 is the last.
        Host.idleUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Events", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.tvTopice));
        CheckBox music = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rbTopice);
        assertTrue(music.isChecked());

        CheckBox news = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rbTopice);
        // The first click subscribes topic 5 and shows the subscribed toast; the second click
        // below sets it to false and shows the unsubscribed toast.
        news.performClick();
        Host.idle();
        assertEquals(true, Host.read("users/+905550001122/subscribe/5"));
        assertEquals(settings.getString(R.string.msg_subscribed), ShadowToast.getTextOfLatestToast());
        news.performClick();
        Host.idle();
        assertEquals(false, Host.read("users/+905550001122/subscribe/5"));
        assertEquals(settings.getString(R.string.msg_unsubscribed), ShadowToast.getTextOfLatestToast());

        // The radio button stores the language; reading it back through SharedPrefs.getLang shows
        // the choice took effect on a newly built news page.
        settings.findViewById(R.id.rbArabic).performClick();
        assertEquals("أخبار المحطة;موسيقى;فعاليات;", tabs(openNews(SharedPrefs.getLang(settings))));
        settings.findViewById(R.id.rbEnglish).performClick();
        assertEquals("Station News;Music;Events;", tabs(openNews(SharedPrefs.getLang(settings))));
    }
}
