package com.ralbevo.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked image scaled down towards the asked size. Without read permission it asks for
 * it first and keeps the pick; onPermissionsResult then finishes that load.
 */
public class BitmapLoader {
    public static final int PERMISSION_REQUEST_CODE = 51;

    Activity activity;
    Uri pendingUri;
    int pendingWidth, pendingHeight;

    public BitmapLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the image halved while both sides stay at least reqWidth x reqHeight, or null when it
     * can't be read or the permission is being asked for.
     */
    public Bitmap loadBitmap(Uri uri, int reqWidth, int reqHeight) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingUri = uri;
            pendingWidth = reqWidth;
            pendingHeight = reqHeight;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Finishes the load that waited for the permission; null when it was refused or the answer is
     * for another request.
     */
    public Bitmap onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || pendingUri == null)
            return null;
        Uri uri = pendingUri;
        pendingUri = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            return loadBitmap(uri, pendingWidth, pendingHeight);
        return null;
    }
}
