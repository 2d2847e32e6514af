package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralbevo.helpers.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A wallpaper of the server, as its JSON answers it. An instance is also a loader: it keeps its own
 * request, and a new load cancels the one it still runs.
 */
public class Wallpaper {

    public int id;
    public int userId;
    public String title;
    public String description;
    public String authorName;
    public String type;
    public int width;
    public int height;
    public long size;
    public double rating;
    public int reviews;
    public boolean featured;
    public boolean premium;
    public String imageUrl;
    public String thumbnailUrl;
    public String downloadUrl;

    private transient Request<String> pending;

    public interface WallpaperCallback {
        void onLoaded(List<Wallpaper> wallpapers, boolean hasMore);

        void onFailed();
    }

    public interface LoadCallback {
        void onLoaded(Wallpaper wallpaper);
    }

    private static class Page {
        List<Wallpaper> wallpapers;
        boolean hasMore;
    }

    /**
     * Loads count wallpapers from offset that pass the queryParams filters (category, sort, color,
     * author_id, search); featuredOnly keeps only featured ones. A later page is asked for only when
     * the last answer said more follow (hasMore); otherwise it answers an empty page at once.
     */
    public void load(Context context, int offset, int count, Map<String, String> queryParams, boolean featuredOnly,
                     boolean hasMore, final WallpaperCallback callback) {
        if (pending != null) pending.cancel();
        if (offset > 0 && !hasMore) {
            callback.onLoaded(new ArrayList<Wallpaper>(), false);
            return;
        }
        Map<String, String> params = new HashMap<>(queryParams);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        if (featuredOnly) params.put("featured", "1");
        pending = ApiConfig.send(context, Request.Method.GET, "api/wallpapers", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                Page page = ApiConfig.GSON.fromJson(json, Page.class);
                callback.onLoaded(page.wallpapers, page.hasMore);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed();
            }
        });
    }

    /** Loads one wallpaper (the server counts a view); offline, the details cacheDetails kept. */
    public void load(final Context context, final int id, final LoadCallback callback) {
        if (pending != null) pending.cancel();
        pending = ApiConfig.send(context, Request.Method.GET, "api/wallpaper/" + id, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                callback.onLoaded(ApiConfig.GSON.fromJson(json, Wallpaper.class));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                String cached = prefs(context).getString("wallpaper_" + id, null);
                if (cached != null) callback.onLoaded(ApiConfig.GSON.fromJson(cached, Wallpaper.class));
            }
        });
    }

    public void cacheDetails(Context context) {
        prefs(context).edit().putString("wallpaper_" + id, ApiConfig.GSON.toJson(this)).apply();
    }

    /** Counts a save of this wallpaper on the server. */
    public void prepareSave(Context context) {
        count(context, "save");
    }

    /** Counts a share of this wallpaper on the server. */
    public void prepareShare(Context context) {
        count(context, "share");
    }

    /** Counts a use (set as wallpaper) of this wallpaper on the server. */
    public void prepareWallpaper(Context context) {
        count(context, "use");
    }

    private void count(Context context, String what) {
        ApiConfig.send(context, Request.Method.POST, "api/wallpaper/" + id + "/" + what, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
            }
        });
    }

    /** For example "1080 x 1920". */
    public String getResolution() {
        return width + " x " + height;
    }

    /** The file size, for example "512 B", "280 KB" or "1.4 MB". */
    public String getSize() {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return size / 1024 + " KB";
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    public static boolean isFavorite(Context context, int id) {
        return prefs(context).getStringSet("favorite_wallpaper_ids", new HashSet<String>()).contains("" + id);
    }

    public static void setFavorite(Context context, boolean favorite, int id) {
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("favorite_wallpaper_ids", new HashSet<String>()));
        if (favorite) ids.add("" + id);
        else ids.remove("" + id);
        prefs(context).edit().putStringSet("favorite_wallpaper_ids", ids).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
