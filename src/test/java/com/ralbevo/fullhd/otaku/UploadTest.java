/*
 * Exercises the upload screen against the in-process server, signed in as Aiko and opened from
 * MainActivity before each test. A submit must be refused until a picture is picked, and the pick
 * goes through a chooser and a storage-permission request. Once sent, the new wallpaper is read
 * back through the author and category filters. Other tests check that credentials with
 * form-special characters still authorize an upload, and drive the description editor's toolbar
 * and insert dialogs.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ServerTest {
    AddWallpaperActivity activity;
    AddWallpaperFragment f;

    @Before
    public void openUploadScreen() throws Exception {
        SignInTest.signIn("aiko@example.com", "sakura");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = NewsInfoSettingsTest.open(main, 10, AddWallpaperActivity.class);
        f = (AddWallpaperFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Categories arrive from the server after the screen opens, and the first test's spinner
        // checks need them loaded.
        Online.waitFor(() -> f.categories != null);
    }

    RichEditor editor() {
        return activity.findViewById(R.id.description);
    }

    /**
     * Lists author 1's wallpapers through the app's own loader; an empty category turns the
     * server's category filter off. onFailed adds nothing, so a failed load only leaves the wait
     * unmet.
     */
    List<Wallpaper> aikosWallpapers(String category) throws Exception {
        List<Wallpaper> found = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        query.put("author_id", "1");
        query.put("category", category);
        new Wallpaper().load(activity, 0, 50, query, false, false, new Wallpaper.WallpaperCallback() {
            public void onLoaded(List<Wallpaper> wallpapers, boolean hasMore) { found.addAll(wallpapers); }
            public void onFailed() { }
        });
        Online.waitFor(() -> !found.isEmpty());
        return found;
    }

    @Test
    public void uploadPostsPickedImageTitleAndCategoryOnlyWithAnImage() throws Exception {
        assertEquals(3, f.categorySpinner.getAdapter().getCount());
        assertEquals("Landscapes", f.categorySpinner.getAdapter().getItem(1));
        f.titleInput.setText("My Meadow");
        // Position 1 ("Landscapes") is expected to reach the server as category id 2, which the
        // category lookup at the end checks.
        f.categorySpinner.setSelection(1);

        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.add_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Uri picked = Uri.parse("content://media/external/images/7");
        // Serves the picked URI from the sample picture, read by a path relative to the working
        // directory. The supplier cannot throw a checked exception, hence the wrapping.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream("stubs/server/green.png");
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        f.imageView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Without read permission the pick waits for the user's answer.
        assertNull(f.selectedBitmap);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is delivered by hand, and 0 is PackageManager.PERMISSION_GRANTED; only after
        // this is the picked picture decoded.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[]{0});
        assertNotNull(f.selectedBitmap);

        activity.findViewById(R.id.submit).performClick();
        Online.waitFor(activity::isFinishing);
        List<Wallpaper> listed = aikosWallpapers("");
        // 16 is one more than author 1 had before the upload. Index 0 is expected to be the upload
        // because, in the server's recent order, the highest id comes first, and an upload gets
        // the largest id plus one.
        assertEquals(16, listed.size());
        Wallpaper upload = listed.get(0);
        assertEquals("My Meadow", upload.title);
        // Nothing was typed in the editor, and the server stores an absent text as an empty
        // description.
        assertEquals("", upload.description);
        assertEquals(upload.id, aikosWallpapers("2").get(0).id);
    }

    @Test
    public void uploadSignsInWithAPlusInTheEmailAndAnAmpersandInThePassword() throws Exception {
        // Signing in again replaces Aiko for this upload, which is then looked up under author 3.
        // This holds only if "+" and "&" are sent encoded. The server splits form fields at "&"
        // and decodes "+" as a space, and a mangled email or password is refused with 403.
        SignInTest.signIn("mei+art@example.com", "matcha&milk");
        // Set directly, skipping the picker and permission steps.
        f.selectedBitmap = BitmapFactory.decodeFile("stubs/server/green.png");
        activity.findViewById(R.id.submit).performClick();
        Online.waitFor(activity::isFinishing);
        assertTrue(OnlineScreensTest.server("api/wallpapers?author_id=3").contains("\"userId\":3"));
    }

    @Test
    public void editorButtonsAndInsertDialogsActOnTheText() throws Exception {
        // Marks the editor's page loaded, and only for this exact setup URL. Before that,
        // RichEditor keeps retrying each command later instead of running it, so no script would
        // be seen yet.
        shadowOf(editor()).getWebViewClient().onPageFinished(editor(), "file:///android_asset/editor.html");
        int[] buttons = {R.id.action_undo, R.id.action_redo, R.id.action_bold, R.id.action_italic,
                R.id.action_subscript, R.id.action_superscript, R.id.action_strikethrough, R.id.action_underline,
                R.id.action_bg_color, R.id.action_indent, R.id.action_outdent, R.id.action_align_left,
                R.id.action_align_center, R.id.action_align_right, R.id.action_blockquote,
                R.id.action_insert_bullets, R.id.action_insert_numbers, R.id.action_insert_checkbox};
        // Paired with buttons by index, so a button added to one array needs its call at the same
        // position in the other.
        String[] calls = ("undo redo setBold setItalic setSubscript setSuperscript setStrikeThrough setUnderline "
                + "setTextBackgroundColor setIndent setOutdent setJustifyLeft setJustifyCenter setJustifyRight "
                + "setBlockquote setBullets setNumbers setTodo").split(" ");
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Only the prefix is checked because arguments differ per command; the message names
            // the call that failed.
            assertTrue(calls[i], shadowOf(editor()).getLastEvaluatedJavascript().startsWith("javascript:RE." + calls[i] + "("));
        }

        insert(R.id.action_insert_image, "http://x/cat.png", null);
        assertEquals("javascript:RE.insertImage('http://x/cat.png', '');", shadowOf(editor()).getLastEvaluatedJavascript());
        insert(R.id.action_insert_link, "Cats", "http://x/cats");
        // The link dialog takes the text first and the URL second, while the script receives the
        // URL first.
        assertEquals("javascript:RE.insertLink('http://x/cats', 'Cats');", shadowOf(editor()).getLastEvaluatedJavascript());
    }

    /** Opens an insert dialog, types into its fields and presses its positive button. */
    void insert(int button, String first, String second) {
        activity.findViewById(button).performClick();
        // Runs the pending fragment transaction so the dialog exists; it is then taken as the last
        // fragment added.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1)).getDialog();
        ((EditText) dialog.findViewById(R.id.html_insert_first)).setText(first);
        if (second != null) ((EditText) dialog.findViewById(R.id.html_insert_second)).setText(second);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
