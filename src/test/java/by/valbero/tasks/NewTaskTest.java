/*
 * Exercises the new-task form that the floating add button opens on MainActivity, after setUp
 * signs in against the Host server. The tests fill the fields, pick an owner in
 * SubjectPickerFragment, set dates and times through the real picker dialogs, send with the
 * menu_send item, and read the stored task back over HTTP. They also cover refusal of an empty
 * title and of a past deadline, the confirm-on-back dialog, and adding and removing a reminder
 * row. One test checks that a send which times out is made only once. pickDate and pickTime share
 * one pattern: click the label, wait for the dialog, set the value, confirm, wait for it to close.
 */
package by.valbero.tasks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.MyTasksFragment;
import by.valbero.tasks.fragments.NewTaskFragment;
import by.valbero.tasks.fragments.SubjectPickerFragment;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.RESTClient;
import by.valbero.tasks.ui.MainActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new task form, opened with the floating button.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest {
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.signIn("+375291111111", "1111");
        main.findViewById(R.id.add_task).performClick();
        // The form counts as open only once the fragment is on screen and its send item is shown,
        // because the tests select that item next.
        Host.waitFor("form", () -> Host.screen(main) instanceof NewTaskFragment
                && Host.shown(main, R.id.menu_send));
    }

    @Test
    public void sendsTaskToPickedOwnerWithPickedDeadline() throws Exception {
        // The form's default deadline is tomorrow, checked in the same date pattern the label
        // uses.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DateFormat.format("dd MMM yyyy", due), text(R.id.fragment_new_task_date_execute));
        ((EditText) main.findViewById(R.id.fragment_new_task_tittle)).setText("Купить бумагу");
        View ownerPick = main.findViewById(R.id.new_task_subject_pick);
        // The personal-task checkbox hides the owner picker, and a second click shows it again, so
        // it ends up visible for the pick below.
        main.findViewById(R.id.check_personal_task).performClick();
        assertEquals(View.GONE, ownerPick.getVisibility());
        main.findViewById(R.id.check_personal_task).performClick();
        assertEquals(View.VISIBLE, ownerPick.getVisibility());

        ownerPick.performClick();
        Host.waitFor("users", () -> Host.screen(main) instanceof SubjectPickerFragment
                && ((ListView) main.findViewById(R.id.subject_picker_list)).getCount() > 0);
        ListView users = (ListView) main.findViewById(R.id.subject_picker_list);
        for (int i = 0; i < users.getCount(); i++) {
            // Clicks the user with id 2; getChildAt(i) matches position i only while the list
            // starts at its first row.
            if (((User) users.getItemAtPosition(i)).getId() == 2) {
                users.performItemClick(users.getChildAt(i), i, i);
            }
        }
        Host.waitFor("owner", () -> Host.screen(main) instanceof NewTaskFragment
                && "Сергей Козлов".equals(text(R.id.fragment_new_task_executor)));

        // Two more days on top of tomorrow, so the deadline becomes three days from now at 15:37.
        due.add(Calendar.DAY_OF_MONTH, 2);
        due.set(Calendar.HOUR_OF_DAY, 15);
        due.set(Calendar.MINUTE, 37);
        pickDate(R.id.fragment_new_task_date_execute, due);
        pickTime(R.id.fragment_new_task_time_execute, due);
        assertEquals(DateFormat.format("dd MMM yyyy", due), text(R.id.fragment_new_task_date_execute));
        String time = text(R.id.fragment_new_task_time_execute);
        // The label follows the clock setting: a 24-hour clock gives "15 : 37" and a 12-hour clock
        // gives "3 : 37 PM".
        assertTrue(time, time.equals("15 : 37") || time.equals("3 : 37 PM"));
        assertEquals("Купить бумагу", text(R.id.fragment_new_task_tittle));

        Host.select(main, R.id.menu_send);
        Host.waitFor("sent", () -> Host.screen(main) instanceof MyTasksFragment);
        // Reads the owner's tasks back with a fresh session; substring(4) skips the three-digit
        // status and the character after it, leaving the JSON array.
        String answer = Host.http("GET", "users/2/tasks", Host.session("+375291111111", "1111"), null);
        // The first element of the array is taken as the task just sent.
        Task sent = new Gson().fromJson(answer.substring(4), Task[].class)[0];
        assertEquals("Купить бумагу", sent.getTitle());
        // Compared only down to the minute, since the pickers set no seconds.
        assertEquals(DateFormat.format("yyyy-MM-dd kk:mm", due), DateFormat.format("yyyy-MM-dd kk:mm", sent.getDeadline()));
    }

    @Test
    public void refusesEmptyTitleAndPastDeadlineAndAsksBeforeLeaving() {
        Host.select(main, R.id.menu_send);
        // Sending with an empty title puts the error on the title field itself.
        assertEquals(main.getString(R.string.error_empty_fileds),
                ((EditText) main.findViewById(R.id.fragment_new_task_tittle)).getError());

        ((EditText) main.findViewById(R.id.fragment_new_task_tittle)).setText("Вчерашняя");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(R.id.fragment_new_task_date_execute, yesterday);
        Host.select(main, R.id.menu_send);
        // With a title present but yesterday's date, the send is refused with a toast instead.
        assertEquals("Неверно задано время задачи", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        AlertDialog exit = shown(AlertDialog.class);
        assertEquals(main.getString(R.string.new_task_exit_dialog_message), shadowOf(exit).getMessage());
        // The negative button keeps the form open with the title intact; the positive button on
        // the second back press leaves for the task list.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor("stay", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.screen(main) instanceof NewTaskFragment);
        assertEquals("Вчерашняя", text(R.id.fragment_new_task_tittle));
        main.onBackPressed();
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("left", () -> Host.screen(main) instanceof MyTasksFragment);
    }

    @Test
    public void remindersAreAddedAndRemoved() {
        Host.select(main, R.id.menu_notifications_add);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_layout).getVisibility());
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 5);
        pickDate(R.id.fragment_new_task_date_notification, at);
        pickTime(R.id.fragment_new_task_time_notification, at);
        main.findViewById(R.id.add_notification).performClick();
        final ListView list = (ListView) main.findViewById(R.id.notification_in_new_task_listView);
        Host.waitFor("row", () -> list.getChildCount() == 1);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(DateFormat.format("dd MMM yyyy", at), ((TextView) row.findViewById(R.id.item_notification_date)).getText());
        assertEquals("09:05", ((TextView) row.findViewById(R.id.item_notification_time)).getText());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.notification_hide).getVisibility());

        row.findViewById(R.id.item_notification_remove).performClick();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_hide).getVisibility());
    }

    @Test
    public void sendThatTimesOutIsNotRepeated() throws Exception {
        // Port 0 lets the system choose a free port; this server accepts connections but never
        // answers, so the app's request can only time out.
        final ServerSocket late = new ServerSocket(0);
        final AtomicInteger requests = new AtomicInteger();
        Thread server = new Thread(() -> {
            // Accepted sockets stay referenced here and are never closed, so the client keeps
            // waiting instead of seeing the connection drop.
            List<Socket> unanswered = new ArrayList<>();
            try {
                while (true) {
                    unanswered.add(late.accept());
                    // Counts each accepted connection; the final check expects exactly 1, so any
                    // repeat of the send would make it 2 or more.
                    requests.incrementAndGet();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        server.setDaemon(true);
        server.start();
        // Replaces the static RESTClient instance by reflection, so the app's next requests go to
        // the silent server rather than to the Host one.
        Field instance = RESTClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new RESTClient(URI.create("http://localhost:" + late.getLocalPort() + "/api/"), main));

        ((EditText) main.findViewById(R.id.fragment_new_task_tittle)).setText("Купить бумагу");
        Host.select(main, R.id.menu_send);
        Host.waitFor("timed out", () -> main.getString(R.string.no_internet_connections)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Closing the socket makes accept throw, which ends the server thread; the count is read
        // after that.
        late.close();
        assertEquals(1, requests.get());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private <T extends Dialog> T shown(final Class<T> type) {
        // Waits until the newest dialog is of the requested type and showing, because an earlier
        // dialog may still be the latest one.
        Host.waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private void pickDate(int label, Calendar c) {
        main.findViewById(label).performClick();
        DatePickerDialog dialog = shown(DatePickerDialog.class);
        // Calendar months are 0-based, like DatePicker's, so the values pass through unchanged.
        dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, so the label is updated before the next step reads it or
        // opens another dialog.
        Host.waitFor("date", () -> !dialog.isShowing());
    }

    private void pickTime(int label, Calendar c) {
        main.findViewById(label).performClick();
        TimePickerDialog dialog = shown(TimePickerDialog.class);
        // HOUR_OF_DAY gives 0–23, the range updateTime takes.
        dialog.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("time", () -> !dialog.isShowing());
    }
}
