/*
 * Glide hands the loaded bitmap to onResourceReady, which writes it at full quality to the given
 * path, acts on that file by mode and then calls the callback. A failed write is logged and ends
 * there, so the callback runs only after the file was written. onLoadCleared has nothing to
 * release because the bitmap is not kept in any field.
 */
package com.ralbevo.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Glide target that writes the downloaded picture to a file, then, by mode, adds it to the
 * gallery, opens the share chooser or the "set as" chooser with that file, and calls back.
 */
public class WallpaperSaver extends CustomTarget<Bitmap> {
    /**
     * These pick what happens after the write; any other value leads to the callback alone.
     */
    public static final int MODE_GALLERY = 0;
    public static final int MODE_SHARE = 1;
    public static final int MODE_WALLPAPER = 2;

    public interface SaveCallback {
        void onSaved();
    }

    private final String path;
    private final Activity activity;
    private final int mode;
    private final SaveCallback callback;

    public WallpaperSaver(String path, Activity activity, int mode, SaveCallback callback) {
        this.path = path;
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        File file = new File(path);
        // The file name comes from the picture's URL, so a ".png" name gets PNG data.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Try-with-resources closes the stream even when writing fails partway.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("WallpaperSaver", "Could not write " + path, e);
            // Returning here skips both the intent and the callback.
            return;
        }

        Uri uri = Uri.fromFile(file);
        if (mode == MODE_GALLERY) {
            // Scanning makes the media store index the new file so gallery apps list it.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
        } else if (mode == MODE_SHARE) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            activity.startActivity(Intent.createChooser(intent, "Complete action using"));
        } else if (mode == MODE_WALLPAPER) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, "image/jpeg");
            intent.putExtra("mimeType", "image/jpeg");
            activity.startActivity(Intent.createChooser(intent, "Set as:"));
        }
        // This runs once the chooser has been started, not after the user has picked anything.
        callback.onSaved();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
