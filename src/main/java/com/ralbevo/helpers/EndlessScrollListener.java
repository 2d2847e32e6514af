package com.ralbevo.helpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page once a scroll stops with one of the last visibleThreshold rows on screen,
 * and not again until the list has grown or reset() is called. It works from onScrollStateChanged,
 * so callers may override onScrolled.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.LayoutManager layoutManager;
    private final int visibleThreshold;
    private int currentPage = 0;
    private int requestedAtCount = -1;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount == 0 || totalItemCount == requestedAtCount
                || lastVisiblePosition() < totalItemCount - visibleThreshold) {
            return;
        }
        requestedAtCount = totalItemCount;
        currentPage++;
        onLoadMore(currentPage, totalItemCount, view);
    }

    private int lastVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    /**
     * For a new result list: pages count from the start again.
     */
    public void reset() {
        currentPage = 0;
        requestedAtCount = -1;
    }
}
