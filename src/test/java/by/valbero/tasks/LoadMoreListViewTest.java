/*
 * Drives a LoadMoreListView of 30 plain rows under Robolectric and counts how often its load-more
 * listener fires. setUp places the view in a real activity and idles the main looper so the list
 * is laid out before any test scrolls it. Each test reports a touch scroll state and then moves
 * the selection with scrollTo. It checks that one request is made at the edge for the chosen mode,
 * and that no second one comes until onLoadMoreComplete is called.
 */
package by.valbero.tasks;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import by.valbero.tasks.views.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LoadMoreListView asks for more once at the edge of its mode, again after
 * onLoadMoreComplete. The list scrolls for real; the touch that starts a scroll is reported as the
 * ListView reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {
    private LoadMoreListView list;
    /**
     * Counts onLoadMore calls; JUnit builds a new test instance for each test, so it starts at 0
     * every time.
     */
    private int calls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new LoadMoreListView(activity, Robolectric.buildAttributeSet().build());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls++;
            }
        });
        activity.setContentView(list);
        // Runs the pending layout so getFirstVisiblePosition and getLastVisiblePosition reflect
        // real rows before the first scrollTo checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomAsksOnceAtTheEndUntilComplete() {
        // Reaching the last row, 29, before any touch-scroll state is reported must not load, so 0
        // calls are expected here.
        scrollTo(29);
        assertEquals("no touch, no load", 0, calls);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollTo(10);
        assertEquals(0, calls);
        scrollTo(29);
        assertEquals(1, calls);
        // Leaving row 29 and coming back while the first request is still pending must not ask
        // again.
        scrollTo(20);
        scrollTo(29);
        assertEquals(1, calls);
        list.onLoadMoreComplete();
        scrollTo(29);
        assertEquals(2, calls);
    }

    @Test
    public void topAsksOnceAtTheStartUntilComplete() {
        // In TOP mode the edge is row 0, so the test starts mid-list at 15 before reporting the
        // touch.
        list.setMode(LoadMoreListView.Mode.TOP);
        scrollTo(15);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollTo(5);
        assertEquals(0, calls);
        scrollTo(0);
        assertEquals(1, calls);
        scrollTo(3);
        scrollTo(0);
        assertEquals(1, calls);
        list.onLoadMoreComplete();
        scrollTo(3);
        scrollTo(0);
        assertEquals(2, calls);
    }

    /**
     * Scrolls so that the given row is shown; the ListView's layout reports the scroll.
     */
    private void scrollTo(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Proves the selection really brought the row on screen, so a count assertion can't pass
        // just because no scroll happened.
        assertTrue("row " + position + " shown", list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition());
    }
}
