package com.ralbevo.fullhd.otaku;

import android.view.View;
import android.widget.TextView;

/**
 * Submits the text in the host's review box for the host's current wallpaper. Guests who cannot
 * interact are stopped first.
 */
class ReviewSubmitListener implements View.OnClickListener {

    final WallpaperDetailFragment host;
    final TextView button;

    ReviewSubmitListener(WallpaperDetailFragment host, TextView button) {
        this.host = host;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (!AccessChecker.canInteract(host.h())) return;

        // The button is disabled and greyed while the request runs, so repeated taps send only
        // once. ReviewSubmitCallback re-enables it.
        this.button.setEnabled(false);
        this.button.setTextColor(androidx.core.a.a_2.a(host.h(), R.color.colorDivider));

        String content = this.host.myReviewInput.getText().toString();

        Review.submit(host.h(), content, this.host.wallpaper.id, new ReviewSubmitCallback(this));
    }
}
