/*
 * Drives the drawer's news, settings, info and profile entries against the local server that the
 * tests inherit as server. The helpers open and follow take the intent Robolectric captured for a
 * started activity and build that activity with it, so each test walks from screen to screen as a
 * user would. Content arrives asynchronously, so every check on loaded data goes through
 * Online.waitFor, which runs the main looper until the condition holds. The settings test writes
 * values through SettingsActivity and then builds an article screen, which reads them back.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class NewsInfoSettingsTest extends ServerTest {
    MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a drawer entry and starts the screen it asked for. */
    static <T extends Activity> T open(MainActivity main, long entry, Class<T> screen) {
        // The true flag fires the drawer's selection listener, and that listener starts the screen
        // for the entry.
        main.drawer.setSelection(entry, true);
        return follow(main, screen);
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call follows exactly one start; if
        // nothing was started, the result is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the captured intent carries its extras, such as the article id, into the
        // new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SingleNewsFragment article(SingleNewsArticleActivity activity) throws Exception {
        SingleNewsFragment f = (SingleNewsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.news_article_fragment);
        // The article loads asynchronously, so the fragment is returned only once its article
        // field is set and its views are filled.
        Online.waitFor(() -> f.article != null);
        return f;
    }

    /**
     * Sends a down and an up at the same point 50 ms apart as raw touch events rather than
     * performClick, so views that react to touch events receive a tap.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void newsListsArticlesAndOpensOneWithHeaderAuthorCommentsAndPhotos() throws Exception {
        BlogActivity blog = open(main, 7, BlogActivity.class);
        ListView list = blog.findViewById(R.id.news_list);
        // Three rows must arrive before rows are built; getView at position 1 builds the second
        // row straight from the adapter, without laying the list out.
        Online.waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Upload your own wallpapers", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("May 10, 2021", ((TextView) row.findViewById(R.id.news_date)).getText().toString());
        // Clicking item 0 goes through the list's item click listener, which starts the article
        // screen for the first entry.
        list.performItemClick(null, 0, 0);

        SingleNewsFragment f = article(follow(blog, SingleNewsArticleActivity.class));
        assertEquals("Spring collection is here", f.titleView.getText().toString());
        // With default settings, the date line carries the author's name after a dash.
        assertEquals("Apr 2, 2021 - Aiko Tanaka", f.dateView.getText().toString());
        assertTrue(shadowOf(f.webView).getLastLoadData().data.contains("Twenty new <b>anime</b>"));
        assertTrue(f.photosCount.getText().toString().contains("3 photos"));
        assertNotNull(f.zoomScrollView);

        f.getView().findViewById(R.id.commentsBtn).performClick();
        WebActivity comments = follow(f.getActivity(), WebActivity.class);
        // Comments open in WebActivity at the base URL followed by news/1, the path of the article
        // that was opened.
        assertEquals(Constants.BASE_URL + "news/1", shadowOf(comments.webView).getLastLoadedUrl());

        tap(f.featureImage);
        Intent slideshow = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow receives the article's whole photo array as the imageUrl extra, three
        // entries here.
        assertArrayEquals(f.article.photos, slideshow.getStringArrayExtra("imageUrl"));
        assertEquals(3, f.article.photos.length);

        // Once the server stops, the second article screen never gets its article, so tapping its
        // header image must start nothing.
        server.stop(); // an article that never arrives has no photos to open
        list.performItemClick(null, 0, 0);
        SingleNewsArticleActivity waiting = follow(blog, SingleNewsArticleActivity.class);
        tap(((SingleNewsFragment) waiting.getSupportFragmentManager().findFragmentById(R.id.news_article_fragment)).featureImage);
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void settingsTurnOffHeaderAndAuthor() throws Exception {
        // Entry 6 opens settings; each of the two clicks turns off one option, and both are stored
        // as "0".
        SettingsActivity settings = open(main, 6, SettingsActivity.class);
        settings.findViewById(R.id.settings_show_feature_image).performClick();
        settings.findViewById(R.id.settings_show_author_name).performClick();
        assertEquals("0", ContentLoader.getSetting(main, "showfeatureimage"));
        assertEquals("0", ContentLoader.getSetting(main, "showauthorname"));
        // A freshly built SettingsActivity reads the stored value back, so the author switch shows
        // unchecked.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Checkable) again.findViewById(R.id.settings_show_author_name)).isChecked());

        // Article 1 opens directly by its id extra under the changed settings: no zoomable header,
        // no photos view, and a date line without the author.
        SingleNewsFragment f = article(Robolectric.buildActivity(SingleNewsArticleActivity.class,
                new Intent().putExtra(SingleNewsArticleActivity.NEWS_ID_KEY, 1)).setup().get());
        assertNull(f.zoomScrollView);
        assertNull(f.getView().findViewById(R.id.photos));
        assertEquals("Apr 2, 2021", f.dateView.getText().toString());
        assertEquals("Spring collection is here", f.titleView.getText().toString());
    }

    @Test
    public void infoShowsServerPageAndReloadsOnPull() throws Exception {
        InfoActivity info = open(main, 4, InfoActivity.class);
        Online.waitFor(() -> shadowOf(info.webView).getLastLoadData() != null);
        assertTrue(shadowOf(info.webView).getLastLoadData().data.contains("<h2>About</h2>"));

        // Blanking the web view first means the later wait can pass only if the refresh loads the
        // page again.
        info.webView.loadData("", "text/html", null); // so that only a reload shows the page again
        SwipeRefreshLayout swipe = info.findViewById(R.id.swipeToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Online.waitFor(() -> shadowOf(info.webView).getLastLoadData().data.contains("<h2>About</h2>"));
    }

    @Test
    public void profileAsksGuestToSignInShowsUserAndLogoutSignsOut() throws Exception {
        // While signed out, entry 8 opens the sign-in screen; after signing in, the same entry
        // opens the profile.
        open(main, 8, LoginActivity.class);
        SignInTest.signIn("aiko@example.com", "sakura");
        ProfileActivity profile = open(main, 8, ProfileActivity.class);
        assertEquals("Aiko Tanaka", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        SearchResultsFragment uploads = (SearchResultsFragment) profile.getSupportFragmentManager()
                .findFragmentById(R.id.profile_wallpapers);
        Online.waitFor(() -> uploads.items != null && !uploads.items.isEmpty());
        // Every upload listed on the profile belongs to the signed-in user, id 1.
        for (Wallpaper w : uploads.items) assertEquals(1, w.userId);

        // Entry 9 signs the user out, after which entry 8 leads back to the sign-in screen.
        main.drawer.setSelection(9, true);
        assertFalse(AccessChecker.isLoggedIn(main));
        open(main, 8, LoginActivity.class);
    }
}
