/*
 * Watches an AbsListView's scrolling and, once the last rows are reached while the list is moving,
 * shows a circular progress footer found in the view passed to the constructor and asks a
 * registered callback to load more. onScrollStateChanged stores the scroll state that onScroll
 * later reads. Each trigger sets a busy flag that blocks further triggers until onLoadMoreComplete
 * clears it and hides the footer.
 */
package by.valbero.tasks.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import by.valbero.tasks.R;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class ListScrollListener implements AbsListView.OnScrollListener {

    /**
     * True from a trigger in onScroll until onLoadMoreComplete; while it is set, reaching the end
     * calls nothing again.
     */
    private boolean isLoadingMore;
    private ProgressBarCircularIndeterminate imageLoadMore;
    private int firstVisibleItem;
    private int currentScrollState;

    private AbsListView.OnScrollListener onScrollListener;
    private LoadMoreScrollListener onLoadMoreListener;

    public interface LoadMoreScrollListener {
        void onLoadMore();
    }

    public ListScrollListener(Context context, View v) {
        imageLoadMore = (ProgressBarCircularIndeterminate) v.findViewById(R.id.load_more_progressBar);
    }

    public void setOnLoadMoreListener(
            LoadMoreScrollListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Skip checks if callback is not specified
        if (onLoadMoreListener == null) {
            return;
        }

        // Do not do load more checks if all items are already on screen, if so - hide load more footer
        final boolean totalShown = visibleItemCount == totalItemCount;
        // False only while the user drags with the first row at position 0, which lets a pull at
        // the top of a short list still reach the trigger below.
        final boolean notTouchingTop = currentScrollState != SCROLL_STATE_TOUCH_SCROLL
                || firstVisibleItem != 0 && currentScrollState == SCROLL_STATE_TOUCH_SCROLL;
        if (totalShown && notTouchingTop) {
            imageLoadMore.setVisibility(View.GONE);
            imageLoadMore.clearAnimation();
        } else {
            // Calculate position thresholds
            final boolean isLoadMoreReached = (firstVisibleItem + visibleItemCount) >= totalItemCount;

            // Invoke onLoadMoreListener
            if (!isLoadingMore && isLoadMoreReached && currentScrollState != SCROLL_STATE_IDLE) {
                // Example: first 15, visible 5, total 20 gives 20 >= 20, so a moving list shows
                // the footer and fires once, while an idle list never fires.
                imageLoadMore.setVisibility(View.VISIBLE);
                isLoadingMore = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        currentScrollState = scrollState;

        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Use this to manually trigger onLoadMore
     */
    public void onLoadMore() {
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Indicate that load more is completed
     */
    public void onLoadMoreComplete() {
        // Must be called after each load, or isLoadingMore stays true and no later trigger fires.
        isLoadingMore = false;
        imageLoadMore.setVisibility(View.GONE);
    }

    public int getFirstVisiblePosition() {
        return firstVisibleItem;
    }
}
