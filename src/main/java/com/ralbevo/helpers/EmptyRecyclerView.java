/*
 * Keeps one data observer on whichever adapter is set. setAdapter and swapAdapter move it from the
 * old adapter to the new one, then recheck. Each insert, removal or full change, and each new
 * empty view, reruns the count check that switches the list and the empty view as a pair. Nothing
 * is switched until both an empty view and an adapter exist.
 */
package com.ralbevo.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows its empty view, and hides itself, while its adapter has no rows.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is read before super replaces it; getAdapter afterwards would return the
        // new one.
        observe(getAdapter(), adapter);
        super.setAdapter(adapter);
        checkIfEmpty();
    }

    @Override
    public void swapAdapter(@Nullable Adapter adapter, boolean removeAndRecycleExistingViews) {
        observe(getAdapter(), adapter);
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void observe(Adapter oldAdapter, Adapter newAdapter) {
        // The same adapter set again is already registered, and registering one observer twice
        // throws.
        if (oldAdapter == newAdapter) {
            return;
        }
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(observer);
        }
    }

    private void checkIfEmpty() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // Zero rows shows the empty view and sets the list GONE; one row or more turns both the
        // other way.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
