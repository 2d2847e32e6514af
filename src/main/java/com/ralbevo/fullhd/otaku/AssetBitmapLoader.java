package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from the assets, scaled down by a power of two so that it stays at least the
 * asked size.
 */
public class AssetBitmapLoader {

    /**
     * Returns null when the asset cannot be read.
     */
    public static Bitmap loadSampledBitmap(Context context, String assetPath, int reqW, int reqH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= reqW
                    && options.outHeight / (options.inSampleSize * 2) >= reqH) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
