package com.ralbevo.fullhd.otaku;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Submits the text in the host's review box for the host's current wallpaper. Guests who cannot
 * interact are stopped first. It keeps the fragment and the button so ReviewSubmitCallback can
 * restore the button later. One constructor per host: SingleWallpaperFragment,
 * SingleWallpaperFragment2 and WallpaperDetailFragment.
 */
class ReviewSubmitListener implements View.OnClickListener {

    final Fragment fragment;
    final TextView button;
    /**
     * What differs between the hosts: the review box, the id of the wallpaper shown and the reload
     * of the first review page. The id is read on each click because WallpaperDetailFragment
     * replaces its wallpaper once it has loaded.
     */
    final Supplier<TextView> reviewInput;
    final IntSupplier wallpaperId;
    final Runnable reload;

    ReviewSubmitListener(SingleWallpaperFragment fragment, TextView button) {
        this(fragment, button, () -> fragment.reviewInput, () -> fragment.wallpaperInfo.id, fragment::loadInitialReviews);
    }

    ReviewSubmitListener(final SingleWallpaperFragment2 fragment, final TextView submitButton) {
        this(fragment, submitButton, () -> fragment.reviewInput, () -> fragment.wallpaperInfo.id, fragment::loadReviews);
    }

    ReviewSubmitListener(WallpaperDetailFragment host, TextView button) {
        this(host, button, () -> host.myReviewInput, () -> host.wallpaper.id, host::loadReviews);
    }

    private ReviewSubmitListener(Fragment fragment, TextView button, Supplier<TextView> reviewInput, IntSupplier wallpaperId, Runnable reload) {
        this.fragment = fragment;
        this.button = button;
        this.reviewInput = reviewInput;
        this.wallpaperId = wallpaperId;
        this.reload = reload;
    }

    @Override
    public void onClick(View v) {
        if (AccessChecker.canPost(fragment.getActivity())) {
            // The button stays disabled and dimmed until ReviewSubmitCallback answers, so repeated
            // taps cannot post the same text twice.
            button.setEnabled(false);
            button.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.colorDivider));

            String content = reviewInput.get().getText().toString();

            Review.postReview(fragment.getActivity(), content, wallpaperId.getAsInt(), new ReviewSubmitCallback(this));
        }
    }
}
