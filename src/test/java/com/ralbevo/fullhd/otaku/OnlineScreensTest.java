/*
 * Exercises the search results, the wallpaper detail pager and two asset viewers against the local
 * server that the tests inherit as server. The helpers build each screen from an intent and wait
 * through Online.waitFor until the answers have been delivered on the main looper. They also lay
 * views out at a fixed 1080 x 1920, so that RecyclerView creates view holders that
 * findViewHolderForAdapterPosition can return. The server helper reads the server's current data
 * over its own URL connection, so tests can check what the app sent without going through the app.
 * Tests cover paging, text filtering, recreation, ratings, reviews, reports, saved and shared
 * files, favourites, and what happens once the server is stopped.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** The online screens (search results, wallpaper detail, asset viewers' reviews) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest extends ServerTest {
    /**
     * The text a filled rating star shows; stars compares each star's text with it.
     */
    static final String STAR = "\uf005";

    /** What the server answers now (read past the app, to see what it was sent). */
    static String server(String path) {
        try (Scanner in = new Scanner(new URL(Constants.BASE_URL + path).openStream(), "UTF-8")) {
            // With the \A delimiter, which matches only at the start of the input, next() returns
            // the whole response body as a single token.
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            // The exception is wrapped as unchecked so the helper can be called inside the
            // BooleanSupplier lambdas passed to Online.waitFor, which cannot throw checked
            // exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Measures and lays out at exactly 1080 x 1920 so a RecyclerView binds its visible rows;
     * without this, findViewHolderForAdapterPosition has no holders to return.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static SearchResultsFragment search(Intent intent) throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchResultsFragment results = (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Waits until items are set and the refresh indicator has stopped, so the list is settled
        // before it is laid out.
        Online.waitFor(() -> results.items != null && !results.swipeRefresh.isRefreshing());
        layout(results.recyclerView);
        return results;
    }

    /**
     * The extra's key picks what is searched; these tests use Category_id or user_id.
     */
    static Intent searchIntent(String key, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(key, id);
    }

    static String cardName(SearchResultsFragment results, int row) {
        // The row must have been laid out by layout, or findViewHolderForAdapterPosition returns
        // null and this line throws.
        return ((TextView) results.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.name)).getText().toString();
    }

    /** The detail page of wallpaper id in SingleWallpaperActivity, once its details arrived. */
    static WallpaperDetailFragment page(FragmentActivity activity, int id) throws Exception {
        // The pager is laid out so its page fragments are created before the fragment manager is
        // searched.
        layout(activity.findViewById(R.id.pager));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperDetailFragment && ((WallpaperDetailFragment) fragment).wallpaperId == id) {
                WallpaperDetailFragment page = (WallpaperDetailFragment) fragment;
                // Waits both for the wallpaper with this id and for a review adapter, because
                // reviews returns null until the list has an adapter.
                Online.waitFor(() -> page.wallpaper.id == id && reviews(page) != null);
                return page;
            }
        }
        // Reached when none of the created fragments is the page for this id.
        throw new AssertionError("no page for " + id);
    }

    static ReviewAdapter reviews(WallpaperDetailFragment page) {
        return (ReviewAdapter) ((RecyclerView) page.getView().findViewById(R.id.list)).getAdapter();
    }

    static Intent detailIntent(int id) {
        // A one-element id list, so the pager holds only this wallpaper.
        return new Intent(RuntimeEnvironment.getApplication(), SingleWallpaperActivity.class)
                .putExtra(SingleWallpaperActivity.ITEM_LIST_KEY, new int[]{id});
    }

    static WallpaperDetailFragment detail(int id) throws Exception {
        return page(Robolectric.buildActivity(SingleWallpaperActivity.class, detailIntent(id)).setup().get(), id);
    }

    static String stars(WallpaperDetailFragment page) {
        StringBuilder shown = new StringBuilder();
        // One character per star: '*' for a filled star and '.' otherwise, so a rating of four
        // reads "****.".
        for (TextView star : page.ratingStars) shown.append(STAR.contentEquals(star.getText()) ? '*' : '.');
        return shown.toString();
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent, so two calls check two separate starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void categoryListsFifteenThenFiveMoreAndSearchTextNarrowsThem() throws Exception {
        SearchResultsFragment results = search(searchIntent("Category_id", 1));
        Online.waitFor(() -> "Anime".contentEquals(results.getActivity().getTitle()));
        // The first page of category 1 holds 15 items, and the activity title comes from the
        // category's name.
        assertEquals(15, results.items.size());
        assertEquals("School Gate", cardName(results, 0));

        RecyclerView list = results.recyclerView;
        // Scrolling to the last row and reporting an idle scroll state to the listener by hand
        // triggers loading of the next page, which brings the count from 15 to 20.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        results.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Online.waitFor(() -> results.items.size() == 20);
        assertEquals("Cherry Blossom Path", results.items.get(19).title);

        // The search view comes from the activity's options menu; setQuery with submit set filters
        // by text, so "moon" leaves one match and "desert" leaves none.
        SearchView searchView = (SearchView) shadowOf(results.getActivity()).getOptionsMenu().findItem(R.id.search).getActionView();
        searchView.setQuery("moon", true);
        Online.waitFor(() -> results.items.size() == 1);
        assertEquals("Crimson Moon", results.items.get(0).title);
        searchView.setQuery("desert", true);
        Online.waitFor(() -> results.items.isEmpty());
    }

    @Test
    public void authorListsTheirWallpapersUnderTheirName() throws Exception {
        SearchResultsFragment results = search(searchIntent("user_id", 2));
        Online.waitFor(() -> "Ren Kato".contentEquals(results.getActivity().getTitle()));
        // A search by user 2 lists that author's ten wallpapers, each with userId 2, and titles
        // the screen with the author's name.
        assertEquals(10, results.items.size());
        for (Wallpaper wallpaper : results.items) assertEquals(2, wallpaper.userId);
        assertEquals("Purple Waves", cardName(results, 0));
    }

    @Test
    public void offlineListShowsTheEmptyViewAndDetailHasNoReviewsToAddTo() throws Exception {
        // With the server stopped, the list ends empty with its empty view shown, and the detail
        // screen has no review adapter, so clicking load more must not create one.
        server.stop();
        SearchResultsFragment results = search(searchIntent("Category_id", 1));
        assertTrue(results.items.isEmpty());
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.empty).getVisibility());

        FragmentActivity detail = Robolectric.buildActivity(SingleWallpaperActivity.class, detailIntent(1)).setup().get();
        layout(detail.findViewById(R.id.pager));
        detail.findViewById(R.id.load_more_button).performClick();
        assertNull(((RecyclerView) detail.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void searchAndDetailScreensComeBackWhenRecreated() throws Exception {
        // recreate() rebuilds each activity right after setup, which checks that both screens show
        // their content again from the intent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent("user_id", 2)).setup().recreate().get();
        SearchResultsFragment results = (SearchResultsFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment);
        Online.waitFor(() -> results.items != null && results.items.size() == 10);
        FragmentActivity detail = Robolectric.buildActivity(SingleWallpaperActivity.class, detailIntent(17)).setup().recreate().get();
        assertEquals("Sky Whale", page(detail, 17).titleView.getText().toString());
    }

    @Test
    public void tapOpensDetailAndAuthorOpensTheirWallpapers() throws Exception {
        SearchResultsFragment results = search(searchIntent("Category_id", 1));
        // row 3 is the rate card, so row 4 is the fourth wallpaper (id 17, featured, rated 3); row 8 is id 13 (premium)
        View card = results.recyclerView.findViewHolderForAdapterPosition(4).itemView;
        // This card shows the featured badge, hides the premium one, and its rating text ends with
        // " 3.0".
        assertEquals(View.VISIBLE, card.findViewById(R.id.featured).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.premium).getVisibility());
        assertTrue(((TextView) card.findViewById(R.id.rating)).getText().toString().endsWith(" 3.0"));
        assertEquals(View.VISIBLE, results.recyclerView.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.premium).getVisibility());
        card.findViewById(R.id.image).performClick();
        Intent opened = shadowOf(results.getActivity()).getNextStartedActivity();
        // The detail screen receives position 3, one less than adapter row 4, because the rate
        // card sits before it.
        assertEquals(3, opened.getIntExtra(SingleWallpaperActivity.POSITION_KEY, -1));
        SingleWallpaperActivity activity = Robolectric.buildActivity(SingleWallpaperActivity.class, opened).setup().get();
        WallpaperDetailFragment page = page(activity, 17);

        assertEquals("Sky Whale", page.titleView.getText().toString());
        assertEquals("Ren Kato", page.authorView.getText().toString());
        // Resolution, type and size are shown as the server reports them for wallpaper 17.
        assertEquals("1080 x 1920", page.resolutionView.getText().toString());
        assertEquals("png", page.typeView.getText().toString());
        assertEquals("860 KB", page.sizeView.getText().toString());
        assertTrue(shadowOf(page.descriptionView).getLastLoadData().data.contains("A whale swims through the clouds."));

        // Tapping the author's name starts a search by that author's user id, 2.
        page.authorView.performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(2, author.getIntExtra("user_id", 0));
    }

    @Test
    public void signedInStarPostsRatingAndStoredOneShows() throws Exception {
        SignInTest.signIn("aiko@example.com", "sakura");
        WallpaperDetailFragment page = detail(2);
        assertEquals(".....", stars(page));
        // Clicking the fourth star (index 3) while signed in posts a rating, which the server's
        // record for wallpaper 2 shows as 4.0.
        page.ratingStars[3].performClick();
        Online.waitFor(() -> server("api/wallpaper/2").contains("\"rating\":4.0"));

        // A fresh detail screen reads the stored rating back and shows four filled stars.
        WallpaperDetailFragment reopened = detail(2);
        Online.waitFor(() -> stars(reopened).equals("****."));
    }

    @Test
    public void guestStarOrReviewAsksToSignInAndPostsNothing() throws Exception {
        WallpaperDetailFragment page = detail(1);
        // As a guest, clicking a star starts LoginActivity and leaves every star empty.
        page.ratingStars[4].performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(page.getActivity()));
        assertEquals(".....", stars(page));

        page.myReviewInput.setText("Guest words");
        TextView submit = page.getView().findViewById(R.id.review_submit);
        submit.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(page.getActivity()));
        // the button is disabled only while a review is being posted
        assertTrue(submit.isEnabled());
    }

    @Test
    public void reviewsListFourLoadFiveMoreAndOwnReviewPrefillsAndReloadsOnSubmit() throws Exception {
        SignInTest.signIn("ren@example.com", "kitsune");
        WallpaperDetailFragment page = detail(1);
        // The signed-in user's earlier review fills the input once it arrives; the list starts
        // with four reviews, and load more adds five for nine.
        Online.waitFor(() -> page.myReviewInput.getText().toString().equals("The pink is just right."));
        assertEquals(4, reviews(page).getItemCount());
        page.getView().findViewById(R.id.load_more_button).performClick();
        Online.waitFor(() -> reviews(page).getItemCount() == 9);
        assertEquals("Mika", reviews(page).reviews.get(8).author);

        TextView submit = page.getView().findViewById(R.id.review_submit);
        page.myReviewInput.setText("Now my lock screen.");
        // Submitting disables the button until the post completes; the list then reloads to four
        // rows, with the user's new text and a four-star rating in the first row.
        submit.performClick();
        assertFalse(submit.isEnabled());
        Online.waitFor(submit::isEnabled);
        Online.waitFor(() -> reviews(page).getItemCount() == 4);
        RecyclerView list = page.getView().findViewById(R.id.list);
        layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ren Kato", ((TextView) first.findViewById(R.id.review_author)).getText().toString());
        assertEquals("Now my lock screen.", ((TextView) first.findViewById(R.id.review_text)).getText().toString());
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.review_stars)).getRating(), 0f);

        // A blank review also posts and re-enables the button, yet the server still holds the
        // earlier text, as the count=1 query shows.
        page.myReviewInput.setText(" ");
        submit.performClick();
        assertFalse(submit.isEnabled());
        Online.waitFor(submit::isEnabled);
        assertTrue(server("api/reviews?wallpaper=1&count=1").contains("Now my lock screen."));
    }

    @Test
    public void reportReachesServerAndToastSaysSo() throws Exception {
        WallpaperDetailFragment page = detail(3);
        // Reporting opens a MaterialDialog; the typed reason is sent with the positive button, and
        // a toast confirms it once the server answers.
        page.getView().findViewById(R.id.report_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Not anime");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Online.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(server("api/reports?wallpaper=3").contains("Not anime"));
    }

    @Test
    public void saveDownloadsPictureAndShareAndSetStartFromDownloadedFile() throws Exception {
        WallpaperDetailFragment page = detail(1);
        // Write permission is denied first, so the save button has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getView().findViewById(R.id.fab2).performClick();
        // no write permission yet: asked for under the wallpaper's code, then granted
        assertEquals(1 + 254, shadowOf(page.getActivity()).getLastRequestedPermission().requestCode);
        // Granting the permission and delivering the result by hand with the same request code
        // lets the save go on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getActivity().onRequestPermissionsResult(1 + 254, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The picture is expected in the public Pictures directory, under the served file's name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png");
        Online.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.image_saved_message), ShadowToast.getTextOfLatestToast());
        // the served picture (red.png, 90 x 160), decoded from the written file
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Width and height match the served picture, and the pixel at (45, 80), half of 90 x 160,
        // is checked as well.
        assertEquals(90, picture.getWidth());
        assertEquals(160, picture.getHeight());
        assertEquals(0xffd32f2f, picture.getPixel(45, 80));

        // fab1, fab3 and the set menu item each start a chooser whose wrapped intent points to the
        // downloaded file: fab1 sends it as a stream with ACTION_SEND, and the other two attach it
        // as data.
        for (int fab : new int[]{R.id.fab1, R.id.fab3, R.id.set}) {
            if (fab == R.id.set) shadowOf(page.getActivity()).clickMenuItem(R.id.set);
            else page.getView().findViewById(fab).performClick();
            // The chooser starts only once the file is ready, so peek waits without consuming the
            // intent that the next line takes.
            Online.waitFor(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
            Intent chosen = shadowOf(page.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(fab == R.id.fab1 ? Intent.ACTION_SEND : Intent.ACTION_ATTACH_DATA, chosen.getAction());
            Uri uri = fab == R.id.fab1 ? chosen.getParcelableExtra(Intent.EXTRA_STREAM) : chosen.getData();
            File file = new File(uri.getPath());
            assertEquals("wallpaper.jpg", file.getName());
            assertEquals(90, BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }

    @Test
    public void favoriteStarTogglesThatWallpaper() throws Exception {
        // The favorite menu item toggles only the shown wallpaper's id: it turns on without
        // touching id 6, then turns off again.
        WallpaperDetailFragment page = detail(5);
        assertFalse(Wallpaper.isFavorite(page.getActivity(), 5));
        shadowOf(page.getActivity()).clickMenuItem(R.id.favorite);
        assertTrue(Wallpaper.isFavorite(page.getActivity(), 5));
        assertFalse(Wallpaper.isFavorite(page.getActivity(), 6));
        shadowOf(page.getActivity()).clickMenuItem(R.id.favorite);
        assertFalse(Wallpaper.isFavorite(page.getActivity(), 5));
    }

    @Test
    public void reviewButtonOfBothAssetViewersPosts() throws Exception {
        SignInTest.signIn("aiko@example.com", "sakura");
        // The category viewer gets a bare file name with a category; the same list is then reused
        // with a categories path for the bookmark viewer.
        ArrayList<String> items = new ArrayList<>();
        items.add("abstract_01.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleWallpaperNewActivity.class)
                .putExtra(SingleWallpaperNewActivity.ITEM_KEY, "abstract_01.png")
                .putExtra(SingleWallpaperNewActivity.CATEGORY_KEY, "Abstract")
                .putExtra(SingleWallpaperNewActivity.HAS_CATEGORY_KEY, true)
                .putStringArrayListExtra(SingleWallpaperNewActivity.ITEM_LIST_KEY, items);
        FragmentActivity categoryViewer = Robolectric.buildActivity(SingleWallpaperNewActivity.class, intent).setup().get();
        items.set(0, "categories/Abstract/abstract_02.png");
        intent = new Intent(RuntimeEnvironment.getApplication(), SingleWallpaperBookmarkActivity.class)
                .putExtra(SingleWallpaperBookmarkActivity.ITEM_KEY, items.get(0))
                .putStringArrayListExtra(SingleWallpaperBookmarkActivity.ITEM_LIST_KEY, items);
        FragmentActivity bookmarkViewer = Robolectric.buildActivity(SingleWallpaperBookmarkActivity.class, intent).setup().get();

        for (FragmentActivity activity : new FragmentActivity[]{categoryViewer, bookmarkViewer}) {
            layout(activity.findViewById(R.id.pager));
            // Picks the page whose view holds a review submit button; if several match, the last
            // one is used.
            View page = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment.getView() != null && fragment.getView().findViewById(R.id.review_submit) != null) page = fragment.getView();
            page.findViewById(R.id.load_more_button).performClick(); // no reviews shown yet: nothing to add to
            String text = "Review from " + activity.getClass().getSimpleName();
            ((TextView) page.findViewById(R.id.my_review)).setText(text);
            TextView submit = page.findViewById(R.id.review_submit);
            // Both viewers post their review under wallpaper id 0, found on the server by text
            // that names the activity class.
            submit.performClick();
            assertFalse(submit.isEnabled());
            Online.waitFor(submit::isEnabled);
            assertTrue(server("api/reviews?wallpaper=0").contains(text));
        }
    }
}
