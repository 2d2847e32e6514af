package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.ralbevo.helpers.ApiConfig;

import java.util.HashMap;

/**
 * Loads the server's pages (such as "info") and reads the app's settings.
 */
public class ContentLoader {

    public interface ContentCallback {
        void onLoaded(String result);
    }

    /** Loads the HTML of the server page with this key. */
    public static void load(Context context, String key, final ContentCallback callback) {
        ApiConfig.send(context, Request.Method.GET, "api/content/" + key, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String html) {
                callback.onLoaded(html);
            }
        });
    }

    /** A setting as SettingsActivity stores it: "1" on (the default), "0" off. */
    public static String getSetting(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "1");
    }
}
