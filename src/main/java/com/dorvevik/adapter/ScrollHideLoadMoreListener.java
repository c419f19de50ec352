/*
 * Watches RecyclerView scrolling to hide or show another view and to ask for the next page.
 * onScrolled sums vertical movement toward the opposite state and flips visibility past a
 * threshold, calling onHide or onShow. onScrollStateChanged calls onLoadMore when scrolling stops
 * with the last item on screen. The staggered flag must match the layout manager, because each
 * branch casts to that type.
 */
package com.dorvevik.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class ScrollHideLoadMoreListener extends RecyclerView.OnScrollListener {

    /**
     * Pixels of summed scroll needed to flip visibility. The check runs before the current dy is
     * added, so with dy values of 50, 50 and 30 the sum reaches 130 and onHide fires on the next
     * scroll event.
     */
    private static final int HIDE_THRESHOLD = 120;
    private int scrolledDistance;
    private boolean staggered = false;
    public boolean visible = true;
    int lastVisiblePosition;
    private int[] lastPositions = new int[2];

    public ScrollHideLoadMoreListener(boolean staggered) {
        this.staggered = staggered;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (scrolledDistance > HIDE_THRESHOLD && visible) {
            onHide();
            scrolledDistance = 0;
            setVisible(false);
        } else if (scrolledDistance < -HIDE_THRESHOLD && !visible) {
            onShow();
            scrolledDistance = 0;
            setVisible(true);
        }

        // Only movement toward a change is added, meaning down while visible and up while hidden;
        // movement the other way neither adds to the sum nor resets it.
        if (visible && dy > 0 || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (staggered) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastPositions);
            // Two spans are assumed, since the array holds two positions; the larger one is the
            // last item drawn.
            lastVisiblePosition = Math.max(lastPositions[0], lastPositions[1]);
            // Load more fires only when scrolling goes idle with the final item visible; for
            // example, with 20 items the last visible position must be 19.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter().getItemCount() == lastVisiblePosition + 1) {
                onLoadMore();
            }
        } else {
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter().getItemCount() == lastVisiblePosition + 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();

    public abstract void onHide();

    public abstract void onShow();
}
