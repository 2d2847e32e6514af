/*
 * Drives the app's screens over the bundled asset wallpapers as a user would. Lists are laid out
 * by hand so their rows exist, taps go through performClick, and each started intent is taken from
 * the activity's shadow and used to start the next screen. Viewer pages are checked by comparing
 * the shown bitmap pixel for pixel with the decoded asset. Saves, choosers and slideshow steps are
 * checked through Robolectric's storage, permission, toast, content resolver and looper shadows.
 * Each test starts as an unpaid user.
 */
package com.ralbevo.fullhd.otaku;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

/** The bundled wallpapers in assets/categories: categories, grid, viewers, random tabs, favorites, save, set as, share, slideshow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalWallpapersTest {

    @Before
    public void unpaid() {
        BillingHelper.resetForTest();
    }

    /**
     * Runs every task queued on the main looper, so work the screens posted finishes before the
     * test looks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Removes and returns the next recorded started-activity intent, so each call consumes one.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The page the pager shows (the tab or the viewer page). */
    static Fragment page(ViewPager pager, int index) {
        // Selecting the page and idling lets the pager add its fragment; instantiateItem then
        // returns that existing fragment rather than making a new one.
        pager.setCurrentItem(index);
        idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    static RecyclerView list(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // A fixed 480 by 4000 pixel layout gives the visible rows view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Grid rows are clicked on their image; rows without one, such as the plain text category
        // rows, are clicked whole.
        View image = row.findViewById(R.id.image);
        (image != null ? image : row).performClick();
    }

    static List<String> shown(Fragment grid) {
        return ((WallpaperAdapter) list(grid).getAdapter()).wallpapers;
    }

    static Bitmap asset(String path) throws IOException {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static void assertShows(Fragment viewerPage, String path) throws IOException {
        ImageView image = viewerPage.getView().findViewById(R.id.image);
        // sameAs compares size, config and every pixel; the path serves as the failure message.
        assertTrue(path, ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(asset(path)));
    }

    static Fragment viewerPage(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Re-selecting the current page returns the fragment the viewer shows now.
        return page(pager, pager.getCurrentItem());
    }

    @Test
    public void categoriesTabOpensFolderGridAndViewerOnThePicture() throws IOException {
        MainActivity main = start(MainActivity.class, null);
        // Tab 0 lists the category folders as one TextView row each; only the set of names is
        // checked, not their order.
        RecyclerView rows = list(page(main.viewPager, 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Abstract", "City", "Nature")), new HashSet<>(names));
        int city = names.indexOf("City");
        tap(rows, city);
        Intent folder = next(main);
        assertEquals(CategoryActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("City", folder.getStringExtra("Category_id"));

        CategoryActivity category = start(CategoryActivity.class, folder);
        Fragment gridFragment = category.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView grid = list(gridFragment);
        List<String> files = shown(gridFragment);
        int pictures = 0;
        // Rows of view type 0 are pictures, one per file; the grid also holds the type 1 row at
        // position 3.
        for (int row = 0; row < grid.getAdapter().getItemCount(); row++) {
            if (grid.getAdapter().getItemViewType(row) == 0) pictures++;
        }
        assertEquals(10, files.size());
        assertEquals(10, pictures);
        assertEquals(1, grid.getAdapter().getItemViewType(3));
        // Because of the type 1 row at 3, positions 0 to 2 are files 0 to 2 and position 4 is file
        // 3. Position 5 is therefore files.get(4).
        tap(grid, 5);
        Intent open = next(category);
        assertEquals(SingleWallpaperNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(files.get(4), open.getStringExtra(SingleWallpaperNewActivity.ITEM_KEY));
        // A screen built from the same intent and then recreated must show the same file list.
        CategoryActivity recreated = Robolectric.buildActivity(CategoryActivity.class, folder).setup().recreate().get();
        assertEquals(files, shown(recreated.getSupportFragmentManager().findFragmentById(R.id.fragment)));

        SingleWallpaperNewActivity viewer = start(SingleWallpaperNewActivity.class, open);
        assertShows(viewerPage(viewer), "categories/City/" + files.get(4));
        // The viewer opened on file 4 pages through the whole folder, so page 5 shows the next
        // file.
        assertShows(page(viewer.pager, 5), "categories/City/" + files.get(5));
    }

    @Test
    public void randomTabsKeepTheirThirtyPicturesAcrossRestarts() throws IOException {
        MainActivity main = start(MainActivity.class, null);
        List<List<String>> drawn = new ArrayList<>();
        String[] keys = {"recent", "top_rated", "most_viewed", "most_used"};
        // Tabs 1 to 4 each draw 30 different pictures and store them as Gson JSON under their key,
        // from recent for tab 1 to most_used for tab 4.
        for (int tab = 1; tab <= 4; tab++) {
            List<String> picks = shown(page(main.viewPager, tab));
            assertEquals(30, new HashSet<>(picks).size());
            assertEquals(new Gson().toJson(picks),
                    PreferenceManager.getDefaultSharedPreferences(main).getString(keys[tab - 1], ""));
            drawn.add(picks);
        }
        // The first two tabs must not draw the same list.
        assertNotEquals(drawn.get(0), drawn.get(1));

        // A new MainActivity must read the stored lists back rather than drawing again, with no
        // refresh spinner left running.
        MainActivity again = start(MainActivity.class, null);
        for (int tab = 1; tab <= 4; tab++) {
            CategoryFragment2 kept = (CategoryFragment2) page(again.viewPager, tab);
            assertEquals(drawn.get(tab - 1), shown(kept));
            assertFalse(kept.swipeRefresh.isRefreshing());
        }
        // Position 4 of tab 1 opens list index 3, the same one-row offset as in the category grid.
        // These lists hold full asset paths, which the bookmark viewer opens.
        tap(list(page(again.viewPager, 1)), 4);
        Intent open = next(again);
        assertEquals(SingleWallpaperBookmarkActivity.class.getName(), open.getComponent().getClassName());
        assertShows(viewerPage(start(SingleWallpaperBookmarkActivity.class, open)), drawn.get(0).get(3));
    }

    /**
     * Category viewer intent on a two-picture City list, opened at position 1 on the given file
     * name.
     */
    static Intent categoryViewer(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleWallpaperNewActivity.class);
        intent.putExtra(SingleWallpaperNewActivity.ITEM_LIST_KEY, new ArrayList<>(Arrays.asList("city_01.png", file)));
        intent.putExtra(SingleWallpaperNewActivity.POSITION, 1);
        intent.putExtra(SingleWallpaperNewActivity.ITEM_KEY, file);
        intent.putExtra(SingleWallpaperNewActivity.CATEGORY_KEY, "City");
        intent.putExtra(SingleWallpaperNewActivity.HAS_CATEGORY_KEY, true);
        return intent;
    }

    /**
     * The bookmark viewer's counterpart: the same two pictures, but as full asset paths and with
     * no category.
     */
    static Intent bookmarkViewer(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleWallpaperBookmarkActivity.class);
        intent.putExtra(SingleWallpaperBookmarkActivity.ITEM_LIST_KEY, new ArrayList<>(Arrays.asList("categories/City/city_01.png", path)));
        intent.putExtra(SingleWallpaperBookmarkActivity.POSITION, 1);
        intent.putExtra(SingleWallpaperBookmarkActivity.ITEM_KEY, path);
        return intent;
    }

    static List<String> bookmarks(FragmentActivity screen) {
        return ((BookmarkFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment)).favorites;
    }

    /**
     * A fresh MainActivity's tab 5, so its bookmarks are read anew rather than kept from an
     * earlier screen.
     */
    static BookmarkFragment meTab() {
        return (BookmarkFragment) page(start(MainActivity.class, null).viewPager, 5);
    }

    @Test
    public void starInEitherViewerAddsAndRemovesBookmark() throws IOException {
        String path = "categories/City/city_05.png";
        // Starring in the category viewer stores the full asset path, and both the favorites
        // screen and the me tab then list it.
        shadowOf(start(SingleWallpaperNewActivity.class, categoryViewer("city_05.png"))).clickMenuItem(R.id.favorite);
        FavoriteActivity favorites = start(FavoriteActivity.class, null);
        assertEquals(Arrays.asList(path), bookmarks(favorites));
        assertEquals(Arrays.asList(path), meTab().favorites);

        tap(list(favorites.getSupportFragmentManager().findFragmentById(R.id.fragment)), 0);
        Intent open = next(favorites);
        SingleWallpaperBookmarkActivity bookmarkViewer = start(SingleWallpaperBookmarkActivity.class, open);
        assertShows(viewerPage(bookmarkViewer), path);
        // The star in the bookmark viewer now removes it from both lists.
        shadowOf(bookmarkViewer).clickMenuItem(R.id.favorite);
        assertEquals(Arrays.asList(), bookmarks(start(FavoriteActivity.class, null)));
        assertEquals(Arrays.asList(), meTab().favorites);

        // A second click on the same viewer adds it back.
        shadowOf(bookmarkViewer).clickMenuItem(R.id.favorite);
        BookmarkFragment me = meTab();
        assertEquals(Arrays.asList(path), me.favorites);
        // With a bookmark present, the me tab's pull-to-refresh is enabled.
        assertTrue(me.swipeRefresh.isEnabled());
        tap(list(me), 0);
        assertEquals(path, next(me.getActivity()).getStringExtra(SingleWallpaperBookmarkActivity.ITEM_KEY));
        // The category viewer finds the existing bookmark by that path and removes it.
        shadowOf(start(SingleWallpaperNewActivity.class, categoryViewer("city_05.png"))).clickMenuItem(R.id.favorite);
        assertEquals(Arrays.asList(), bookmarks(start(FavoriteActivity.class, null)));
    }

    static List<Activity> viewers() {
        return Arrays.asList(start(SingleWallpaperNewActivity.class, categoryViewer("city_05.png")),
                start(SingleWallpaperBookmarkActivity.class, bookmarkViewer("categories/City/city_05.png")));
    }

    /**
     * listFiles gives null while the Wallpapers folder does not exist; that counts as no saved
     * files.
     */
    static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Wallpapers").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Every JPEG file begins with the bytes FF D8, so the saved files are JPEG even though the
     * assets are PNG files.
     */
    static void assertJpeg(byte[] bytes) {
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    static void assertSaved(Activity viewer, int count) throws IOException {
        assertEquals(count, saved().length);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the toast_wallpaper_saved text followed by the file path; cutting off the
        // prefix leaves the path, which must lie in the Wallpapers folder.
        File jpeg = new File(toast.substring(viewer.getString(R.string.toast_wallpaper_saved).length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Wallpapers"), jpeg.getParentFile());
        assertJpeg(Files.readAllBytes(jpeg.toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next save gets a new file name
    }

    @Test
    public void saveWritesJpegOnlyWithWritePermission() throws IOException {
        // Both viewers save into the same folder, so each records its own starting count.
        for (Activity viewer : viewers()) {
            shadowOf(viewer.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
            int before = saved().length;
            View save = viewerPage(viewer).getView().findViewById(R.id.fab2);
            save.performClick();
            // Clicking save while permission is denied asks for write permission instead of
            // saving.
            ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
            assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // The result is delivered by hand: a denial writes nothing, and a grant for the same
            // request saves one file.
            viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
            assertEquals(before, saved().length);
            viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
            assertSaved(viewer, before + 1);

            // With permission already held, a click saves straight away.
            shadowOf(viewer.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            save.performClick();
            assertSaved(viewer, before + 2);
        }
    }

    static Intent chosen(Activity viewer, int fab, String action) {
        viewerPage(viewer).getView().findViewById(fab).performClick();
        Intent chooser = next(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, chosen.getAction());
        assertEquals("image/*", chosen.getType());
        return chosen;
    }

    @Test
    public void setAsAndShareStartChoosersWithImageUri() {
        // Host part: Robolectric's media store gives out ids but keeps no files (its file descriptors need
        // java.io opened to it), so the pictures go to streams registered for those ids.
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Four streams for ids 1 to 4, one per chooser. Each viewer does set-as and then share, so
        // viewer one gets ids 1 and 2 and viewer two gets ids 3 and 4.
        List<ByteArrayOutputStream> images = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            images.add(new ByteArrayOutputStream());
            media.registerOutputStream(image(id), images.get(id - 1));
        }
        int id = 0;
        for (Activity viewer : viewers()) {
            shadowOf(viewer.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // The set-as intent carries the image URI as its data and the share intent carries it
            // as EXTRA_STREAM; the bytes written behind that id must be JPEG.
            assertEquals(image(++id), chosen(viewer, R.id.fab1, Intent.ACTION_ATTACH_DATA).getData());
            assertJpeg(images.get(id - 1).toByteArray());
            assertEquals(image(++id), chosen(viewer, R.id.fab3, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
            assertJpeg(images.get(id - 1).toByteArray());
        }
    }

    /**
     * The external images content URI with the id appended.
     */
    static Uri image(int id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    static void touch(View view, int action, long down, float x) {
        // Every event of a gesture shares the down time; later events are stamped 50 ms after it,
        // all at a fixed y of 200.
        MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_DOWN ? 0 : 50), action, x, 200, 0);
        view.dispatchTouchEvent(event);
    }

    static void gesture(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, fromX);
        // Equal x means a tap: down and up with no move between them.
        if (fromX != toX) touch(view, MotionEvent.ACTION_MOVE, down, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_UP, down, toX);
    }

    @Test
    public void slideshowMovesOnSwipeAndTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImage.class);
        intent.putExtra("imageUrl", new String[]{"file:///android_asset/categories/City/city_01.png",
                "file:///android_asset/categories/City/city_02.png", "file:///android_asset/categories/City/city_03.png"});
        // The automatic step interval in seconds, which the one-second idles below add up to.
        intent.putExtra("slideshow_seconds", 8);
        ActivityController<FullScreenImage> screen = Robolectric.buildActivity(FullScreenImage.class, intent).setup();
        FullScreenImage slideshow = screen.get();
        int first = slideshow.currentIndex;
        // A 350 pixel leftward drag is a swipe left and steps forward, wrapping after the third
        // picture; the rightward drag steps back.
        gesture(slideshow.imageView, 400, 50);
        assertEquals((first + 1) % 3, slideshow.currentIndex);
        gesture(slideshow.imageView, 50, 400);
        assertEquals(first, slideshow.currentIndex);
        // A tap also steps forward.
        gesture(slideshow.imageView, 100, 100);
        assertEquals((first + 1) % 3, slideshow.currentIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the slideshow's own step
        assertEquals((first + 2) % 3, slideshow.currentIndex);
        // Destroying the screen must remove the pending slideshow step from its handler.
        screen.destroy();
        assertFalse(slideshow.handler.hasCallbacks(slideshow.slideshowRunnable));
    }
}
