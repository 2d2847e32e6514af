package com.ralbevo.fullhd.otaku;

import android.content.Context;

import com.android.volley.Request;
import com.ralbevo.helpers.ApiConfig;

import java.util.Map;

/**
 * The signed-in user's rating of a wallpaper: success is true when they have one, rating is its
 * stars.
 */
public class RatingRepository {

    public boolean success;
    public double rating;

    public interface RatingListener {
        void onRatingLoaded(RatingRepository rating);
    }

    public interface RatingPostCallback {
        void onSuccess();

        void onFailure();
    }

    public static void fetchRating(Context context, int wallpaperId, final RatingListener listener) {
        Map<String, String> params = AccessChecker.credentials(context);
        params.put("wallpaper", "" + wallpaperId);
        ApiConfig.send(context, Request.Method.GET, "api/rating", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                listener.onRatingLoaded(ApiConfig.GSON.fromJson(json, RatingRepository.class));
            }
        });
    }

    /** Posts the signed-in user's rating (1 to 5); it replaces their earlier one. */
    public static void postRating(Context context, int rating, int wallpaperId, final RatingPostCallback callback) {
        Map<String, String> params = AccessChecker.credentials(context);
        params.put("wallpaper", "" + wallpaperId);
        params.put("rating", "" + rating);
        ApiConfig.send(context, Request.Method.POST, "api/rating", params, ApiConfig.outcome(callback::onSuccess, callback::onFailure));
    }
}
