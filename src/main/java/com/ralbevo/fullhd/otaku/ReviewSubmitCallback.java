/*
 * Restores the review submit button after a post attempt: both outcomes re-enable it and set it
 * back to the accent colour, and only success also runs the listener's reload of the first review
 * page.
 */
package com.ralbevo.fullhd.otaku;

import androidx.core.content.ContextCompat;

class ReviewSubmitCallback implements Review.ReviewPostCallback {

    final ReviewSubmitListener listener;

    ReviewSubmitCallback(ReviewSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        listener.button.setTextColor(ContextCompat.getColor(listener.fragment.getActivity(), R.color.accent));
        listener.button.setEnabled(true);
    }

    @Override
    public void onSuccess() {
        listener.button.setTextColor(ContextCompat.getColor(listener.fragment.getActivity(), R.color.accent));
        listener.button.setEnabled(true);

        listener.reload.run();
    }
}
