/*
 * Wallpaper categories as Gson decodes them from the server, with static loaders that send
 * requests through ApiConfig and pass the decoded result to a callback. searchCategories reports
 * failures through onError, while getCategoryName overrides only onResponse, so its errors are
 * left to ApiConfig.Reply's own handling.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralbevo.helpers.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A category of the server's wallpapers.
 */
public class Category {

    public int id;
    public String name;
    public boolean isCategoryGroup;

    public interface CategoriesCallback {
        void onLoaded(List<Category> categories);

        void onError();
    }

    public interface NameCallback {
        void onNameLoaded(String name);
    }

    /** Loads the categories whose name holds the search text ("" for all). */
    public static void searchCategories(Context context, String search, final CategoriesCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        ApiConfig.send(context, Request.Method.GET, "api/categories", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                // The TypeToken keeps the element type, which erasure would otherwise lose, so
                // Gson builds Category objects instead of maps.
                List<Category> categories = ApiConfig.GSON.fromJson(json, new TypeToken<List<Category>>() {}.getType());
                callback.onLoaded(categories);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError();
            }
        });
    }

    /**
     * Only the name of the decoded category reaches the callback; its other fields are dropped.
     */
    public static void getCategoryName(Context context, int id, final NameCallback callback) {
        ApiConfig.send(context, Request.Method.GET, "api/category/" + id, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                callback.onNameLoaded(ApiConfig.GSON.fromJson(json, Category.class).name);
            }
        });
    }
}
