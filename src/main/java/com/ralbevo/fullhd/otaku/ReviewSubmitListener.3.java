package com.ralbevo.fullhd.otaku;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Click handler for the review submit button. It keeps the fragment and the button so
 * ReviewSubmitCallback can restore the button later.
 */
class ReviewSubmitListener implements View.OnClickListener
{

    final SingleWallpaperFragment2 fragment;
    final TextView submitButton;

    ReviewSubmitListener(final SingleWallpaperFragment2 fragment, final TextView submitButton)
    {
        this.fragment = fragment;
        this.submitButton = submitButton;
    }

    @Override
    public void onClick(View view)
    {
        if (AccessChecker.canPost(fragment.h()) != true)
        {
            return;
        }

        // The button stays disabled and greyed until ReviewSubmitCallback re-enables it, which
        // blocks double submits.
        submitButton.setEnabled(false);
        submitButton.setTextColor(ContextCompat.getColor(fragment.h(), R.color.colorDivider));

        Review.postReview(fragment.h(), fragment.reviewInput.getText().toString(), fragment.wallpaperInfo.id, new ReviewSubmitCallback(this));
    }

}
