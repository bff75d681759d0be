/*
 * Robolectric tests that sign in as IVAN, open task "Оплатить аренду офиса" from a list of three
 * rows, choose reassign and pick the second of two subordinates. One test saves from the menu and
 * expects the "Сохранено" toast, the save item hidden and task 2 owned by user 3 on the server.
 * The other test answers the exit dialog shown on back. Neutral stays on the details screen with
 * the picked owner still shown. Negative leaves without saving, so the owner stays user 1.
 * Positive returns to the task list and saves owner 3.
 */
package by.valbero.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.DetailsTaskFragment;
import by.valbero.tasks.fragments.MyTasksFragment;
import by.valbero.tasks.fragments.SubjectPickerFragment;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reassigning a task to a subordinate, saved from the menu or from the back dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ReassignTest {
    /**
     * Phone of the signed-in user, also used with its PIN to read task 2 back from the server.
     */
    private static final String IVAN = "+375291111111";
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.signIn(IVAN, "1111");
    }

    @Test
    public void pickedOwnerIsSavedFromTheMenu() throws Exception {
        reassign();
        // Rows are compared as name plus phone in adapter order, so picking position 1 below means
        // Андрей Новиков, whom the server checks show as user 3.
        assertEquals(Arrays.asList("Сергей Козлов +375292222222", "Андрей Новиков +375293333333"), users());
        pick(1);
        Host.select(main, R.id.menu_save);
        Host.waitFor("saved", () -> "Сохранено".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save, the save item is expected to disappear from the menu.
        assertFalse(Host.shown(main, R.id.menu_save));
        assertEquals(3, Host.serverTask(IVAN, "1111", 2).getOwnerId());
    }

    @Test
    public void backAsksWhetherToSaveThePickedOwner() throws Exception {
        reassign();
        pick(1);
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Host.screen(main) instanceof DetailsTaskFragment);
        // The neutral answer keeps the unsaved pick on screen, so the owner field still shows the
        // picked user.
        assertEquals("Андрей Новиков", owner());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer drops the pick, so reopening starts again from the task list and the
        // server owner is still user 1.
        reassign();
        assertEquals(1, Host.serverTask(IVAN, "1111", 2).getOwnerId());
        pick(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("tasks", () -> Host.screen(main) instanceof MyTasksFragment);
        // The positive answer saves in the background, so the server's owner is polled instead of
        // asserted at once.
        Host.waitFor("saved", () -> Host.serverTask(IVAN, "1111", 2).getOwnerId() == 3);
    }

    /**
     * From the task list, opens task #2 and its owner picker.
     */
    private void reassign() {
        // Waits for all three rows and no loading, so the tap below finds the task by title in a
        // fully loaded list; each return to the list loads it again.
        Host.waitFor("tasks", () -> Host.screen(main) instanceof MyTasksFragment && !Host.loading()
                && ((ListView) main.findViewById(R.id.my_tasks_list)).getCount() == 3);
        Host.tapTask((ListView) main.findViewById(R.id.my_tasks_list), "Оплатить аренду офиса");
        Host.waitFor("details", () -> Host.screen(main) instanceof DetailsTaskFragment);
        Host.select(main, R.id.menu_reassign);
        // Waiting for both subordinate rows means pick and users never read a half-filled picker.
        Host.waitFor("subordinates", () -> Host.screen(main) instanceof SubjectPickerFragment && users().size() == 2);
    }

    private void pick(int position) {
        ListView list = (ListView) main.findViewById(R.id.subject_picker_list);
        // With a null view, performItemClick still calls the list's item click listener with this
        // position, and the same number as the id.
        list.performItemClick(null, position, position);
        // Every call passes position 1, so the expected new owner's name is fixed here.
        Host.waitFor("new owner", () -> Host.screen(main) instanceof DetailsTaskFragment
                && "Андрей Новиков".equals(owner()));
    }

    private String owner() {
        return ((TextView) main.findViewById(R.id.executor_name_fragment_details_task)).getText().toString();
    }

    /**
     * The picker's rows as UsersAdapter draws them: name and phone.
     */
    private List<String> users() {
        List<String> users = new ArrayList<>();
        ListView list = (ListView) main.findViewById(R.id.subject_picker_list);
        // The loop condition gives an empty list while the picker list or its adapter is absent,
        // so this can be polled inside waitFor without failing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            // getView is called with no view to reuse, so each call builds a fresh row, and each
            // row is read for one field only.
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_user_name);
            TextView phone = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_user_phone);
            users.add(name.getText() + " " + phone.getText());
        }
        return users;
    }

    /**
     * Presses back on the details screen and answers the DetailsExitDialog with the given button.
     */
    private void answer(int button) {
        main.onBackPressed();
        Host.waitFor("exit dialog", () -> dialog() != null && dialog().isShowing());
        dialog().getButton(button).performClick();
        // Waiting until the dialog is gone or hidden lets the caller assert on the screen that the
        // answer leads to.
        Host.waitFor("answered", () -> dialog() == null || !dialog().isShowing());
    }

    private AlertDialog dialog() {
        // The exit dialog is found by its fragment tag "check_number", so this returns null before
        // the dialog is shown and after its fragment is removed.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("check_number");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }
}
