/*
 * Opens the notifications screen from the drawer for a signed-in user and reads its rows through
 * the Notification items in the list. Rows are counted without footer views. rows returns -1 while
 * the list or its adapter is missing, so polling can start before the fragment has drawn. The
 * tests check newest-first order, that tapping a row opens DetailsTaskFragment for its task, that
 * the footer brings in the second page while a tap on the footer stays put, and that a first page
 * refused after host.restartServer loads once a connectivity broadcast arrives.
 */
package by.valbero.tasks;

import android.content.Intent;
import android.net.ConnectivityManager;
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
 * The notifications list, its next page at the footer, and a tap opening the task.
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
        // Tapping row 1 must open that notification's task, which is checked by the title shown in
        // the details.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.waitFor("details", () -> Host.screen(main) instanceof DetailsTaskFragment && !Host.loading());
        assertEquals("Встретить поставщика", ((TextView) main.findViewById(R.id.title_fragment_details_task)).getText().toString());
    }

    @Test
    public void nextPageLoadsAtTheFooter() throws Exception {
        // Twenty extra tasks for this user fill the 20-row first page; the 3 existing
        // notifications follow on the second, 23 in all.
        Host.tasksForSergey(20);
        open();
        Host.waitFor("first page", () -> rows() == 20);
        assertTrue(text(0).contains("«Задача 20»"));
        Host.scrollToEnd(list());
        Host.waitFor("second page", () -> rows() == 23);
        // Index 19 holds the oldest new task and 22 the oldest existing notification, so both
        // pages keep newest-first order.
        assertTrue(text(19).contains("«Задача 1»"));
        assertTrue(text(22).contains("«Согласовать договор»"));
        ListView list = list();
        // Position 23 is past the 23 rows, so this taps the footer, which must not leave
        // NotificationFragment.
        list.performItemClick(list.getAdapter().getView(23, null, list), 23, 23);
        Host.waitFor("footer tapped", () -> !Host.loading());
        assertTrue(Host.screen(main) instanceof NotificationFragment);
    }

    @Test
    public void firstPageRefusedForLoginLoadsAfterLoggingInAgain() throws Exception {
        main = Host.signIn("+375292222222", "2222");
        host.restartServer();
        Host.drawer(main, NavMenuItem.NOTIFICATIONS);
        Host.waitFor("refused", () -> Host.screen(main) instanceof NotificationFragment && !Host.loading());
        // The connectivity-change broadcast is sent after the refusal, and the first page is
        // expected to load after it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor("first page", () -> rows() == 3);
        assertTrue(text(0).contains("«Развезти образцы клиентам»"));
    }

    private void open() {
        main = Host.signIn("+375292222222", "2222");
        Host.drawer(main, NavMenuItem.NOTIFICATIONS);
        Host.waitFor("notifications", () -> Host.screen(main) instanceof NotificationFragment);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.notification_list);
    }

    private int rows() {
        ListView list = list();
        // -1 never equals an expected count, so the waits keep polling until the list and its
        // adapter exist.
        return list == null || list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private String text(int position) {
        return ((Notification) list().getItemAtPosition(position)).getText();
    }
}
