/*
 * Signs a user in, opens a task's details screen from a task list, and checks its fields, status
 * icon and which toolbar menu items show for that user and task. It then runs the status actions
 * and checks three things for each: the toast, the return to the list screen, and the status the
 * server holds afterwards. The helpers work together: open taps a row by title and waits for the
 * details fragment, and act selects a menu item, waits for its toast, then waits for the list
 * screen to settle. Every helper reads views through main, so each test must call signIn before
 * using them.
 */
package by.valbero.tasks;

import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.DetailsTaskFragment;
import by.valbero.tasks.fragments.MySubjectsLvl2Fragment;
import by.valbero.tasks.fragments.MyTasksFragment;
import by.valbero.tasks.fragments.MyUsersFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task's details, the menu by the rules of displayActionButtons, and the status actions.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTaskTest {
    private static final String IVAN = "+375291111111";
    private static final String SERGEY = "+375292222222";
    /**
     * The order of this array is the order shownItems reports, so expected lists in the tests
     * follow it; a visible item not listed here never appears in the result.
     */
    private static final int[] ITEMS = {R.id.menu_save, R.id.menu_done, R.id.menu_close,
            R.id.menu_reopen, R.id.menu_reject, R.id.menu_reassign};
    /**
     * Starts the server and binds the app's service before each test and stops the server after
     * it.
     */
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Test
    public void showsTheTaskAndTheOwnersMenu() {
        main = Host.signIn(IVAN, "1111");
        // The task is read at position 1 before opening so its timestamps can be compared; this
        // relies on row 1 being the same task the next line opens by title.
        Task task = (Task) list(R.id.my_tasks_list).getItemAtPosition(1);
        open(R.id.my_tasks_list, "Оплатить аренду офиса");
        assertEquals("Оплатить аренду офиса", text(R.id.title_fragment_details_task));
        assertEquals("Счёт от арендодателя", text(R.id.details_task_description));
        assertEquals("Иван Петров", text(R.id.executor_name_fragment_details_task));
        assertEquals("Иван Петров", text(R.id.creator_date_fragment_details_task));
        // Both dates go through the same format as date(), so these checks pass only while the
        // screen uses that exact pattern.
        assertEquals(date(task.getCreatedAt()), text(R.id.created_date_fragment_details_task));
        assertEquals(date(task.getDeadline()), text(R.id.date_execute_fragment_details_task));
        // The status icon is identified by the resource id it was created from, as read by icon().
        assertEquals(R.drawable.attention, icon());
        // one's own task given by oneself: no reject
        assertEquals(Arrays.asList("menu_done", "menu_reassign"), shownItems());

        // Waits for at least one row and no progress dialog, so the next open finds the list
        // filled.
        back(MyTasksFragment.class, R.id.my_tasks_list);
        open(R.id.my_tasks_list, "Подготовить отчёт за квартал");
        assertEquals(R.drawable.clock, icon());
        // personal: no reassign
        assertEquals(Arrays.asList("menu_done"), shownItems());

        back(MyTasksFragment.class, R.id.my_tasks_list);
        // Switches the list filter to done tasks; the wait also requires loading to end so the old
        // rows are gone.
        Host.select(main, R.id.task_done);
        Host.waitFor("done tasks", () -> rows(R.id.my_tasks_list) == 1 && !Host.loading());
        open(R.id.my_tasks_list, "Провести планёрку");
        // On a done task only reassign is offered.
        assertEquals(Arrays.asList("menu_reassign"), shownItems());
    }

    @Test
    public void doneChangesTheTaskOnTheServerAndGoesBack() throws Exception {
        main = Host.signIn(IVAN, "1111");
        open(R.id.my_tasks_list, "Оплатить аренду офиса");
        act(R.id.menu_done, "Задача выполнена", MyTasksFragment.class, R.id.my_tasks_list);
        // After done, the reloaded active list drops the task, leaving one row.
        Host.waitFor("the list without it", () -> rows(R.id.my_tasks_list) == 1);
        assertEquals("Подготовить отчёт за квартал", ((Task) list(R.id.my_tasks_list).getItemAtPosition(0)).getTitle());
        // Reads the task back over HTTP with a fresh login, so the status checked is the server's,
        // not the app's cached copy.
        assertEquals(Task.Status.DONE, Host.serverTask(IVAN, "1111", 2).getStatus());
    }

    @Test
    public void anEmployeesTaskMayBeClosedOrReopened() throws Exception {
        // The task list of an employee screen without tabs.
        int tasks = R.id.subject_tasks_list_tab_lvl2_only;
        main = Host.signIn(SERGEY, "2222");
        Host.drawer(main, NavMenuItem.EMPLOYEES);
        Host.waitFor("employees", () -> Host.screen(main) instanceof MyUsersFragment && rows(R.id.my_subject_list) == 1);
        list(R.id.my_subject_list).performItemClick(null, 0, 0);
        Host.waitFor("Дмитрий's tasks", () -> rows(tasks) == 1 && !Host.loading());

        open(tasks, "Развезти образцы клиентам");
        assertEquals(Arrays.asList("menu_close", "menu_reassign"), shownItems());
        // The list may be empty after the action, so act waits for rows >= 0; -1 only means the
        // list is not attached yet.
        act(R.id.menu_close, "Задача закрыта", MySubjectsLvl2Fragment.class, tasks);
        assertEquals(Task.Status.CLOSED, Host.serverTask(SERGEY, "2222", 12).getStatus());

        // The done filter on the employee screen shows that employee's finished tasks.
        Host.select(main, R.id.task_done);
        Host.waitFor("done tasks", () -> rows(tasks) == 1 && !Host.loading());
        open(tasks, "Сдать путевой лист");
        assertEquals(Arrays.asList("menu_close", "menu_reopen"), shownItems());
        act(R.id.menu_reopen, "Задача переоткрыта", MySubjectsLvl2Fragment.class, tasks);
        assertEquals(Task.Status.ACTIVE, Host.serverTask(SERGEY, "2222", 13).getStatus());
    }

    @Test
    public void aTaskGivenByAnotherMayBeRejected() throws Exception {
        main = Host.signIn("+375293333333", "3333");
        open(R.id.my_tasks_list, "Проверить склад");
        // may not add users: no reassign
        assertEquals(Arrays.asList("menu_done", "menu_reject"), shownItems());
        act(R.id.menu_reject, "Задача отменена", MyTasksFragment.class, R.id.my_tasks_list);
        // Read as the task's creator; a rejected task ends up CLOSED on the server.
        assertEquals(Task.Status.CLOSED, Host.serverTask(IVAN, "1111", 9).getStatus());
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    private int rows(int id) {
        ListView list = list(id);
        // Footer rows count in getCount, so they are subtracted: 2 tasks plus a footer give 3 - 1
        // = 2. A missing list or adapter gives -1, so waits on a row count never pass early.
        return list == null || list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private void open(int list, String title) {
        Host.tapTask(list(list), title);
        // Waits only for the screen type; field checks follow once it is shown.
        Host.waitFor("details of " + title, () -> Host.screen(main) instanceof DetailsTaskFragment);
    }

    private void back(Class<?> screen, int list) {
        main.onBackPressed();
        // Requires the screen type, at least one row and no progress dialog before returning.
        Host.waitFor("list", () -> screen.isInstance(Host.screen(main)) && rows(list) > 0 && !Host.loading());
    }

    private void act(int item, String toast, Class<?> screen, int list) {
        Host.select(main, item);
        // Matches the latest toast's text, then waits for the given list screen.
        Host.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor("list", () -> screen.isInstance(Host.screen(main)) && rows(list) >= 0 && !Host.loading());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String date(long time) {
        // Uses the same pattern as the details screen; kk is the 1–24 hour, so 00:30 prints as
        // 24:30.
        return DateFormat.format("kk:mm \n dd MMM ", new Date(time)).toString();
    }

    private int icon() {
        // Robolectric's shadow reports which drawable resource the image was inflated from.
        return shadowOf(((ImageView) main.findViewById(R.id.status_fragment_details_task)).getDrawable())
                .getCreatedFromResId();
    }

    private List<String> shownItems() {
        List<String> shown = new ArrayList<>();
        for (int id : ITEMS) {
            // Host.shown idles the main looper first, so menu changes posted by the screen are
            // applied before visibility is read.
            if (Host.shown(main, id)) {
                shown.add(main.getResources().getResourceEntryName(id));
            }
        }
        return shown;
    }
}
