package com.ralbevo.fullhd.otaku;

import android.content.Context;

import com.android.volley.Request;
import com.ralbevo.helpers.ApiConfig;

import java.util.Map;

/**
 * Reports a wallpaper to the server, with the reporter's words (and who they are, when signed in).
 */
public class ReportApi {

    public interface ReportCallback {
        void onSuccess();

        void onFailure();
    }

    public static void sendReport(Context context, String text, int wallpaperId, final ReportCallback callback) {
        Map<String, String> params = AccessChecker.credentials(context);
        params.put("wallpaper", "" + wallpaperId);
        params.put("text", text);
        ApiConfig.send(context, Request.Method.POST, "api/report", params, ApiConfig.outcome(callback::onSuccess, callback::onFailure));
    }
}
