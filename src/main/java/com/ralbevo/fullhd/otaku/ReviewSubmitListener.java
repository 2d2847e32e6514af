package com.ralbevo.fullhd.otaku;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

class ReviewSubmitListener implements View.OnClickListener {

    final SingleWallpaperFragment fragment;
    final TextView button;

    ReviewSubmitListener(SingleWallpaperFragment fragment, TextView button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (AccessChecker.canPost(fragment.h())) {
            // The button stays disabled and dimmed until ReviewSubmitCallback answers, so repeated
            // taps cannot post the same text twice.
            button.setEnabled(false);
            button.setTextColor(ContextCompat.a(fragment.h(), R.color.colorDivider));

            Review.postReview(fragment.h(), fragment.reviewInput.getText().toString(), fragment.wallpaperInfo.id, new ReviewSubmitCallback(this));
        }
    }
}
