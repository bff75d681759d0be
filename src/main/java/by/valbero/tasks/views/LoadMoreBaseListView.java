/*
 * A ListView that acts as its own scroll listener and tracks the state needed for load-more logic:
 * the current scroll state, the scroll direction and a busy flag. Scroll events go to an abstract
 * onScroll that subclasses implement, while each scroll-state change records the state and
 * compares the first visible position with the one seen at the previous change. Children layout
 * can be suspended through a flag checked in layoutChildren.
 */
package by.valbero.tasks.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class LoadMoreBaseListView extends ListView implements
        AbsListView.OnScrollListener {

    private boolean isLoadingMore = false;
    private boolean mBlockLayoutChildren;
    private boolean isScrollDown = false;

    private int currentScrollState;
    /**
     * Starts at -1, so the first state change at position 0 already counts as scrolling down (0 >
     * -1).
     */
    private int lastFirstVisibleItem = -1;

    public LoadMoreBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Registers this view as its own listener, so onScroll and onScrollStateChanged below
        // receive the list's events.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    protected abstract void onScroll(int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.currentScrollState = scrollState;
        final int currentFirstVisibleItem = getFirstVisiblePosition();

        // Equal positions leave isScrollDown as it was; moving from 3 to 7 sets it true, from 7 to
        // 3 false.
        if (currentFirstVisibleItem > lastFirstVisibleItem) {
            isScrollDown = true;
            Log.i("onScrollStateChanged",
                    "scrolling down...");
        } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
            isScrollDown = false;
            Log.i("onScrollStateChanged",
                    "scrolling up...");

        }

        // Subclasses also write this through setLastFirstVisibleItem, so both may move the
        // reference position.
        lastFirstVisibleItem = currentFirstVisibleItem;

    }

    /**
     * Indicate that load more is completed
     */
    public void onLoadMoreComplete() {
        // Subclasses set the flag when they fire a load; clearing it here lets the next edge
        // trigger again.
        isLoadingMore = false;
    }

    /**
     * Set the <code>mBlockLayoutChildren</code> flag to true to temporarily
     * disable children view layouts.
     *
     * @param blockLayoutChildren true if children view layout should be blocked.
     */
    public void setBlockLayoutChildren(boolean blockLayoutChildren) {
        this.mBlockLayoutChildren = blockLayoutChildren;
    }

    /**
     * Are children view layouts currently blocked?
     *
     * @return true if children view layouts will be blocked
     */
    public boolean ismBlockLayoutChildren() {
        return mBlockLayoutChildren;
    }

    public void setmBlockLayoutChildren(boolean mBlockLayoutChildren) {
        this.mBlockLayoutChildren = mBlockLayoutChildren;
    }

    /**
     * See {@link #setBlockLayoutChildren(boolean)}
     */
    @Override
    protected void layoutChildren() {
        // While blocked, layout passes are skipped until the flag is cleared and a new layout
        // runs.
        if (!mBlockLayoutChildren) {
            super.layoutChildren();
        }
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.isLoadingMore = loadingMore;
    }

    public int getCurrentScrollState() {
        return currentScrollState;
    }

    public void setCurrentScrollState(int currentScrollState) {
        this.currentScrollState = currentScrollState;
    }

    public boolean isScrollDown() {
        return isScrollDown;
    }

    public void setScrollDown(boolean scrollDown) {
        isScrollDown = scrollDown;
    }

    public int getLastFirstVisibleItem() {
        return lastFirstVisibleItem;
    }

    public void setLastFirstVisibleItem(int lastFirstVisibleItem) {
        this.lastFirstVisibleItem = lastFirstVisibleItem;
    }
}
