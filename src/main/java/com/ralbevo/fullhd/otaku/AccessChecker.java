package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.ralbevo.helpers.ApiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in user (email, password, the server's user token, id and name) in
 * SharedPreferences, and asks a guest to sign in where signing in is needed. An instance is a
 * user's public profile.
 */
public class AccessChecker {

    public int id;
    public String name;

    public interface ProfileCallback {
        void onProfileLoaded(AccessChecker user);
    }

    /** Kept for getUserToken, which is called without a context. */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** True for a signed-in user; opens nothing. */
    public static boolean isLoggedIn(Context context) {
        return prefs(context).getInt("id", 0) != 0;
    }

    /** True for a signed-in user; a guest is sent to the sign-in screen and gets false. */
    public static boolean canPost(Context context) {
        if (isLoggedIn(context)) return true;
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    public static boolean checkLoggedIn(Activity activity) {
        return canPost(activity);
    }

    /** Stores the user the server signed in with these credentials. */
    static void store(Context context, String email, String password, String userToken, int id, String name) {
        prefs(context).edit().putString("email", email).putString("password", password)
                .putString("usertoken", userToken).putInt("id", id).putString("name", name).apply();
    }

    public static void logout(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    public static String getUserToken() {
        return prefs(null).getString("usertoken", "");
    }

    public static String getName(Context context) {
        return prefs(context).getString("name", "");
    }

    public static int getUserId(Context context) {
        return prefs(context).getInt("id", 0);
    }

    /** The signed-in user's credentials as request parameters (empty for a guest). */
    static Map<String, String> credentials(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("email", getEmail(context));
        params.put("password", getPassword(context));
        params.put("usertoken", getUserToken());
        return params;
    }

    /** Loads the public profile (id and name) of the user with this id. */
    public static void loadProfile(Context context, int id, final ProfileCallback callback) {
        ApiConfig.send(context, Request.Method.GET, "api/user/" + id, new HashMap<String, String>(), new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                callback.onProfileLoaded(ApiConfig.GSON.fromJson(json, AccessChecker.class));
            }
        });
    }
}
