/*
 * A news article as Gson decodes it from api/news answers, with two static loaders. loadArticle
 * fetches one article by id and handles only a response. loadArticles fetches the whole list and
 * turns an error into an empty list, so a caller such as BlogActivity still gets its callback.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralbevo.helpers.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A news article of the server: title, HTML content, author, date ("yyyy-MM-dd HH:mm:ss"), whether
 * comments are allowed (1) and the URLs of its photos.
 */
public class NewsArticle {

    public int id;
    public String title;
    public String content;
    public String author;
    public String date;
    public int commentsAllowed;
    /**
     * Gson leaves this null when the JSON has no photos field.
     */
    public String[] photos;

    /** The screen that shows the article. */
    transient Context context;

    public interface ArticleCallback {
        void onArticleLoaded(NewsArticle article);
    }

    public interface ArticleListCallback {
        void onArticlesLoaded(List<NewsArticle> articles);
    }

    public static void loadArticle(Context context, int id, final ArticleCallback callback) {
        ApiConfig.send(context, Request.Method.GET, "api/news/" + id, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                callback.onArticleLoaded(ApiConfig.GSON.fromJson(json, NewsArticle.class));
            }
        });
    }

    /** Loads all articles; a failure answers an empty list. */
    public static void loadArticles(Context context, final ArticleListCallback callback) {
        ApiConfig.send(context, Request.Method.GET, "api/news", new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                // The TypeToken keeps the element type, so Gson builds NewsArticle objects rather
                // than maps.
                List<NewsArticle> articles = ApiConfig.GSON.fromJson(json, new TypeToken<List<NewsArticle>>() {}.getType());
                callback.onArticlesLoaded(articles);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onArticlesLoaded(new ArrayList<NewsArticle>());
            }
        });
    }

    /**
     * Gson skips the transient context field, so it must be set by hand after an article is
     * decoded.
     */
    public void bindContext(Context context) {
        this.context = context;
    }
}
