package com.ralbevo.fullhd.otaku;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Submits the text in the host's review box for the host's current wallpaper. Guests who cannot
 * interact are stopped first. It keeps the fragment and the button so ReviewSubmitCallback can
 * restore the button later. One constructor per host: SingleWallpaperFragment,
 * SingleWallpaperFragment2 and WallpaperDetailFragment.
 */
class ReviewSubmitListener implements View.OnClickListener {

    /**
     * What differs between the hosts: the review box, the id of the wallpaper shown and the reload
     * of the first review page. The id is read on each click because WallpaperDetailFragment
     * replaces its wallpaper once it has loaded.
     */
    interface Host {
        TextView reviewInput();

        int wallpaperId();

        void loadReviews();
    }

    final Fragment fragment;
    final TextView button;
    final Host host;

    ReviewSubmitListener(SingleWallpaperFragment fragment, TextView button) {
        this(fragment, button, new Host() {
            @Override
            public TextView reviewInput() {
                return fragment.reviewInput;
            }

            @Override
            public int wallpaperId() {
                return fragment.wallpaperInfo.id;
            }

            @Override
            public void loadReviews() {
                fragment.loadInitialReviews();
            }
        });
    }

    ReviewSubmitListener(final SingleWallpaperFragment2 fragment, final TextView submitButton) {
        this(fragment, submitButton, new Host() {
            @Override
            public TextView reviewInput() {
                return fragment.reviewInput;
            }

            @Override
            public int wallpaperId() {
                return fragment.wallpaperInfo.id;
            }

            @Override
            public void loadReviews() {
                fragment.loadReviews();
            }
        });
    }

    ReviewSubmitListener(WallpaperDetailFragment host, TextView button) {
        this(host, button, new Host() {
            @Override
            public TextView reviewInput() {
                return host.myReviewInput;
            }

            @Override
            public int wallpaperId() {
                return host.wallpaper.id;
            }

            @Override
            public void loadReviews() {
                host.loadReviews();
            }
        });
    }

    private ReviewSubmitListener(Fragment fragment, TextView button, Host host) {
        this.fragment = fragment;
        this.button = button;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (AccessChecker.canPost(fragment.getActivity())) {
            // The button stays disabled and dimmed until ReviewSubmitCallback answers, so repeated
            // taps cannot post the same text twice.
            button.setEnabled(false);
            button.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.colorDivider));

            String content = host.reviewInput().getText().toString();

            Review.postReview(fragment.getActivity(), content, host.wallpaperId(), new ReviewSubmitCallback(this));
        }
    }
}
