package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Screen helpers: dp to pixels, and ending a screen's loading state.
 */
public class ThemeDp {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the screen's indeterminate loading bar, if it has one. The activity may already be
     * gone when a request answers, so null does nothing.
     */
    public static void clearLoading(Activity activity) {
        if (activity == null)
            return;
        View loadingBar = activity.findViewById(R.id.indeterminateBar);
        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);
    }
}
