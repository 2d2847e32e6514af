package com.ralbevo.fullhd.otaku;

/**
 * Restores the submit button on both outcomes. Only success reloads the first page of reviews so
 * the new review appears.
 */
class ReviewSubmitCallback implements Review.ReviewLoadCallback {
    final ReviewSubmitListener listener;

    ReviewSubmitCallback(ReviewSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        this.listener.button.setTextColor(androidx.core.a.a_2.a(this.listener.host.h(), R.color.accent));
        this.listener.button.setEnabled(true);
    }

    @Override
    public void onSuccess() {
        this.listener.button.setTextColor(androidx.core.a.a_2.a(this.listener.host.h(), R.color.accent));
        this.listener.button.setEnabled(true);
        this.listener.host.loadReviews();
    }
}
