package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Screen helpers: dp to pixels, the toolbar with a back button, and ending a screen's loading state.
 */
public class ThemeDp {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Makes the screen's R.id.toolbar its action bar, with a back button that closes the screen. */
    public static void setUpBackToolbar(final AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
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
