package by.valbero.tasks;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.DetailsTaskFragment;
import by.valbero.tasks.fragments.NotificationFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Notification;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: the notifications list, its next page at the footer, and a tap opening the task.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Test
    public void eventsNewestFirstAndTapOpensTask() {
        open();
        Host.waitFor("events", () -> rows() == 3);
        assertTrue(text(0).contains("«Развезти образцы клиентам»"));
        assertTrue(text(1).contains("«Встретить поставщика»"));
        assertTrue(text(2).contains("«Согласовать договор»"));
        ListView list = list();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.waitFor("details", () -> Host.screen(main) instanceof DetailsTaskFragment && !Host.loading());
        assertEquals("Встретить поставщика", ((TextView) main.findViewById(R.id.title_fragment_details_task)).getText().toString());
    }

    @Test
    public void nextPageLoadsAtTheFooter() throws Exception {
        String boss = Host.session("+375291111111", "1111");
        for (int i = 1; i <= 20; i++) {
            String answer = Host.http("POST", "tasks", boss, "{\"title\":\"Задача " + i + "\",\"ownerId\":2}");
            assertTrue(answer, answer.startsWith("201"));
        }
        open();
        Host.waitFor("first page", () -> rows() == 20);
        assertTrue(text(0).contains("«Задача 20»"));
        scrollToEnd();
        Host.waitFor("second page", () -> rows() == 23);
        assertTrue(text(19).contains("«Задача 1»"));
        assertTrue(text(22).contains("«Согласовать договор»"));
    }

    private void open() {
        main = Host.signIn("+375292222222", "2222");
        Host.drawer(main, NavMenuItem.NOTIFICATIONS);
        Host.waitFor("notifications", () -> Host.screen(main) instanceof NotificationFragment);
    }

    /**
     * A finger drag up the list until its end, as the user scrolls.
     */
    private void scrollToEnd() {
        ListView list = list();
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 60; i++) {
            y -= 40;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.notification_list);
    }

    private int rows() {
        ListView list = list();
        return list == null || list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private String text(int position) {
        return ((Notification) list().getItemAtPosition(position)).getText();
    }
}
