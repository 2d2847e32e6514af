package com.ralbevo.fullhd.otaku;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ralbevo.helpers.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A review of a wallpaper: its author's name and stars and its text. hasReview is false in the
 * answer for a user who has not reviewed the wallpaper yet.
 */
public class Review {

    public String author;
    public int rating;
    public String text;
    public boolean hasReview;

    /** The outcome of posting a review. */
    public interface ReviewPostCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ReviewListCallback {
        void onReviewsLoaded(List<Review> reviews);
    }

    public interface MyReviewCallback {
        void onLoaded(Review review);
    }

    /** Posts the signed-in user's review; it replaces their earlier one of that wallpaper. */
    public static void postReview(Context context, String text, int wallpaperId, final ReviewPostCallback callback) {
        Map<String, String> params = AccessChecker.credentials(context);
        params.put("wallpaper", "" + wallpaperId);
        params.put("text", text);
        ApiConfig.send(context, Request.Method.POST, "api/review", params, ApiConfig.outcome(callback::onSuccess, callback::onFailure));
    }

    /** Loads count reviews from offset, the newest first. */
    public static void loadReviews(Context context, int offset, int count, String wallpaperId, final ReviewListCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("wallpaper", wallpaperId);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        ApiConfig.send(context, Request.Method.GET, "api/reviews", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                List<Review> reviews = ApiConfig.GSON.fromJson(json, new TypeToken<List<Review>>() {}.getType());
                callback.onReviewsLoaded(reviews);
            }
        });
    }

    /** Loads the signed-in user's own review of the wallpaper. */
    public static void loadMyReview(Context context, int wallpaperId, final MyReviewCallback callback) {
        Map<String, String> params = AccessChecker.credentials(context);
        params.put("wallpaper", "" + wallpaperId);
        ApiConfig.send(context, Request.Method.GET, "api/review", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                callback.onLoaded(ApiConfig.GSON.fromJson(json, Review.class));
            }
        });
    }
}
