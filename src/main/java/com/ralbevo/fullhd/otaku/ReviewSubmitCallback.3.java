package com.ralbevo.fullhd.otaku;

import androidx.core.content.ContextCompat;

/**
 * Restores the submit button after a post, whatever the outcome. Only success reloads the reviews.
 */
class ReviewSubmitCallback implements Review.ReviewLoadCallback
{
    final ReviewSubmitListener listener;

    ReviewSubmitCallback(final ReviewSubmitListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onFailure()
    {
        listener.submitButton.setTextColor(ContextCompat.getColor(listener.fragment.h(), R.color.accent));
        listener.submitButton.setEnabled(true);
    }

    @Override
    public void onSuccess()
    {
        listener.submitButton.setTextColor(ContextCompat.getColor(listener.fragment.h(), R.color.accent));
        listener.submitButton.setEnabled(true);

        // This reloads the first page, which replaces the list and drops any pages loaded by "load
        // more".
        listener.fragment.loadReviews();
    }

}
