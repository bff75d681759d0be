/*
 * Fires an OnLoadMoreListener when a scrolling list reaches its top or bottom edge, chosen by
 * Mode, using the scroll state and busy flag kept in LoadMoreBaseListView.
 */
package by.valbero.tasks.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class LoadMoreListView extends LoadMoreBaseListView implements
        AbsListView.OnScrollListener {

    private Mode mode = Mode.BOTTOM;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    protected void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (onLoadMoreListener == null) {
            return;
        }

        boolean loadMore = false;

        switch (mode) {

            case TOP:

                // Only a change of first visible row counts, and the new position is stored, so
                // staying at row 0 does not fire repeatedly.
                if (getLastFirstVisibleItem() != firstVisibleItem) {
                    loadMore = firstVisibleItem == 0;
                    setLastFirstVisibleItem(firstVisibleItem);
                }
                break;

            case BOTTOM:

                // Example: first 15 plus 5 visible is 20 >= 20 total, the bottom edge.
                loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
                break;
            default:
                throw new IllegalStateException("Unsupported mode: " + mode);

        }

        // Invoke onLoadMoreListener
        if (!isLoadingMore() && getCurrentScrollState() != SCROLL_STATE_IDLE && loadMore) {
            // Idle lists never fire; the flag set here holds off more calls until
            // onLoadMoreComplete.
            setLoadingMore(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    public static enum Mode {
        TOP, BOTTOM
    }

    /**
     * Listener to detect list views' events
     */
    public interface OnLoadMoreListener {
        /**
         * Invoked upon reaching the loading edge of the list for the current mode
         */
        void onLoadMore();
    }
}
