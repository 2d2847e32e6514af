package com.ralbevo.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue. Answers are not cached, so a list asked for after a post shows it.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    /** The queue needs no context (nothing is cached on disk); any caller's context will do. */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}
