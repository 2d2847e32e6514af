package com.ralbevo.helpers;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ralbevo.fullhd.otaku.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The server calls' plumbing: every call goes to Constants.BASE_URL + its path, with its answer read
 * as JSON by GSON. Also formats the server's dates.
 */
public class ApiConfig {

    public static final Gson GSON = new Gson();

    /** One answer handler for both outcomes; a failure is only logged unless overridden. */
    public abstract static class Reply implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.w("ApiConfig", "Request failed: " + error);
        }
    }

    /** A reply that only tells whether the server took the request. */
    public static Reply outcome(final Runnable success, final Runnable failure) {
        return new Reply() {
            @Override
            public void onResponse(String json) {
                success.run();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                failure.run();
            }
        };
    }

    /**
     * Sends params in the query of a GET, or as the form of a POST, and answers the request so a
     * caller can cancel it.
     */
    public static Request<String> send(Context context, int method, String path, final Map<String, String> params, Reply reply) {
        Uri.Builder url = Uri.parse(Constants.BASE_URL + path).buildUpon();
        if (method == Request.Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet())
                url.appendQueryParameter(param.getKey(), param.getValue());
        }
        StringRequest request = new StringRequest(method, url.build().toString(), reply, reply) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // No retry: a repeated post would store a review or an upload twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /** The date, read with pattern, in the device's medium date format; unreadable dates stay as they are. */
    public static String formatDate(String date, String pattern, Context context) {
        try {
            return DateFormat.getMediumDateFormat(context).format(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
