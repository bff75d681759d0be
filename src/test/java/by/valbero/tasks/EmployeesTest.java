/*
 * Checks the boss's employees list and one employee's screen. An employee with subordinates gets a
 * screen with tabs, one for subordinates and one for tasks. An employee who may not add users gets
 * a tasks-only layout with an add-task button that fills in the executor. The tests also check the
 * done-tasks filter with the details menu it leads to, and paging of an employee's tasks at the
 * list footer. tap idles the main looper after a click, and rows subtracts footers and gives -1
 * while the list is absent. The Config shadows make the real TabHost and TabWidget run so tabs can
 * be clicked.
 */
package by.valbero.tasks;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import by.valbero.tasks.fragments.DetailsTaskFragment;
import by.valbero.tasks.fragments.MySubjectsLvl2Fragment;
import by.valbero.tasks.fragments.MyUsersFragment;
import by.valbero.tasks.fragments.NewTaskFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The employees list and one employee's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public class EmployeesTest {
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.signIn("+375291111111", "1111");
        Host.drawer(main, NavMenuItem.EMPLOYEES);
        // Waits for the employees screen with both rows before each test.
        Host.waitFor("employees", () -> Host.screen(main) instanceof MyUsersFragment && rows(R.id.my_subject_list) == 2);
    }

    @Test
    public void bossSeesEmployeeTasksAndSubordinates() {
        assertEquals("Сергей Козлов", name(R.id.my_subject_list, 0));
        assertEquals("Андрей Новиков", name(R.id.my_subject_list, 1));
        tap(R.id.my_subject_list, 0);
        // Waits for both tasks and for the progress dialog to close.
        Host.waitFor("Сергей's tasks", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 2 && !Host.loading());
        assertEquals("Сергей Козлов", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Встретить поставщика", task(R.id.subject_tasks_list_tab_lvl2, 0).getTitle());
        // The employee screen offers delete and PIN restore in its menu.
        assertTrue(Host.shown(main, R.id.delete_subject));
        assertTrue(Host.shown(main, R.id.restore_pin_code));

        TabHost tabs = (TabHost) main.findViewById(R.id.my_subject_lvl2_tabHost);
        // Tab 0 holds the subordinates list.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        Host.waitFor("Сергей's subordinates", () -> rows(R.id.my_subject_list_lvl2) == 1);
        assertEquals("Дмитрий Морозов", name(R.id.my_subject_list_lvl2, 0));
        tap(R.id.my_subject_list_lvl2, 0);
        Host.waitFor("Дмитрий's tasks", () -> rows(R.id.subject_tasks_list_tab_lvl2_only) == 1);
        // The subordinate's own screen has no tab host: the tasks-only layout is used.
        assertNull(main.findViewById(R.id.my_subject_lvl2_tabHost));
        assertEquals("Развезти образцы клиентам", task(R.id.subject_tasks_list_tab_lvl2_only, 0).getTitle());
    }

    @Test
    public void employeeWhoMayNotAddUsersHasTasksOnly() {
        tap(R.id.my_subject_list, 1);
        Host.waitFor("Андрей's tasks", () -> rows(R.id.subject_tasks_list_tab_lvl2_only) == 1 && !Host.loading());
        assertNull(main.findViewById(R.id.my_subject_lvl2_tabHost));
        assertEquals("Проверить склад", task(R.id.subject_tasks_list_tab_lvl2_only, 0).getTitle());

        // The add-task button is visible on the tasks-only layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_task).getVisibility());
        main.findViewById(R.id.add_task).performClick();
        Host.waitFor("new task", () -> Host.screen(main) instanceof NewTaskFragment);
        // The new task's executor is filled with the employee whose screen it came from.
        assertEquals("Андрей Новиков", ((TextView) main.findViewById(R.id.fragment_new_task_executor)).getText().toString());
    }

    @Test
    public void employeeDoneTasksFilterAndOtherUserRules() {
        tap(R.id.my_subject_list, 0);
        Host.waitFor("Сергей's tasks", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 2 && !Host.loading());
        Host.select(main, R.id.task_done);
        // Also checks the row's status is DONE, so a stale active list with one row cannot satisfy
        // the wait.
        Host.waitFor("done tasks", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 1
                && task(R.id.subject_tasks_list_tab_lvl2, 0).getStatus() == Task.Status.DONE);
        tap(R.id.subject_tasks_list_tab_lvl2, 0);
        Host.waitFor("details", () -> Host.screen(main) instanceof DetailsTaskFragment);
        assertEquals("Согласовать договор", ((TextView) main.findViewById(R.id.title_fragment_details_task)).getText().toString());
        // A done task of an employee offers close and reopen only.
        assertTrue(Host.shown(main, R.id.menu_close));
        assertTrue(Host.shown(main, R.id.menu_reopen));
        assertFalse(Host.shown(main, R.id.menu_done));
        assertFalse(Host.shown(main, R.id.menu_reassign));
        assertFalse(Host.shown(main, R.id.menu_reject));
    }

    @Test
    public void employeeTasksPageAtTheFooterAndReloadOnReturnToTheTab() throws Exception {
        // Adds 51 tasks to the 2 shown before, 53 in all; the first page shows 50 and the scroll
        // loads the other 3.
        Host.tasksForSergey(51);
        tap(R.id.my_subject_list, 0);
        Host.waitFor("first page", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 50 && !Host.loading());
        Host.scrollToEnd((ListView) main.findViewById(R.id.subject_tasks_list_tab_lvl2));
        Host.waitFor("second page", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 53);
        // Position 53 is past the last task (0–52), so the footer is tapped and the screen stays
        // the same.
        tap(R.id.subject_tasks_list_tab_lvl2, 53);
        assertTrue(Host.screen(main) instanceof MySubjectsLvl2Fragment);

        TabHost tabs = (TabHost) main.findViewById(R.id.my_subject_lvl2_tabHost);
        // Switching to the subordinates tab and back reloads the tasks from the first page.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        Host.waitFor("first page again", () -> rows(R.id.subject_tasks_list_tab_lvl2) == 50 && !Host.loading());
        // The newest task, created last, is the first row.
        assertEquals("Задача 51", task(R.id.subject_tasks_list_tab_lvl2, 0).getTitle());
    }

    private int rows(int id) {
        ListView list = (ListView) main.findViewById(id);
        // The adapter's count includes footer rows, so they are subtracted; a missing list or
        // adapter gives -1.
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String name(int id, int position) {
        return ((User) ((ListView) main.findViewById(id)).getItemAtPosition(position)).getName();
    }

    private Task task(int id, int position) {
        return (Task) ((ListView) main.findViewById(id)).getItemAtPosition(position);
    }

    private void tap(int id, int position) {
        ListView list = (ListView) main.findViewById(id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the work the click posted before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
