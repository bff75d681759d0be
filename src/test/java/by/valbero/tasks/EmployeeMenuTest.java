/*
 * Uses the overflow menu on an employee's screen while signed in as the boss. Deleting an employee
 * refreshes the list, and that employee's login is refused while another's still works. Restoring
 * a PIN shows a success toast and the old PIN stops working. With the server stopped, the same
 * action shows an error toast. The Config shadows let the employee screen's real TabHost run.
 */
package by.valbero.tasks;

import android.widget.ListView;

import by.valbero.tasks.fragments.MySubjectsLvl2Fragment;
import by.valbero.tasks.fragments.MyUsersFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.User;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * An employee's overflow menu deletes them or resets their PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public class EmployeeMenuTest {
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.signIn("+375291111111", "1111");
        Host.drawer(main, NavMenuItem.EMPLOYEES);
        // Waits until both employees are listed, so each test starts on a full list.
        Host.waitFor("employees", () -> names().size() == 2);
    }

    @Test
    public void deleteRemovesEmployeeAndShowsFreshList() throws Exception {
        open(0);
        Host.select(main, R.id.delete_subject);
        // The server moves Сергей's subordinate Дмитрий up to the boss.
        Host.waitFor("fresh employees", () -> Host.screen(main) instanceof MyUsersFragment
                && names().equals(Arrays.asList("Андрей Новиков", "Дмитрий Морозов")));
        // session returns null when the server answers 401, so the deleted employee can no longer
        // log in.
        assertNull(Host.session("+375292222222", "2222"));
        assertNotNull(Host.session("+375293333333", "3333"));
    }

    @Test
    public void restorePinGivesNewPinOrShowsError() throws Exception {
        open(1);
        Host.select(main, R.id.restore_pin_code);
        Host.waitFor("success toast", () -> main.getString(R.string.restore_pin_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the reset the old PIN is refused.
        assertNull(Host.session("+375293333333", "3333"));

        // With the server gone, the next request fails and the app shows its error toast.
        host.stopServer();
        Host.select(main, R.id.restore_pin_code);
        Host.waitFor("error toast", () -> main.getString(R.string.restore_pin_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void open(int position) {
        ListView list = (ListView) main.findViewById(R.id.my_subject_list);
        // A view built by the adapter is passed, with the position also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.waitFor("employee screen", () -> Host.screen(main) instanceof MySubjectsLvl2Fragment && !Host.loading());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) main.findViewById(R.id.my_subject_list);
        // The guard yields an empty list while the list or its adapter is missing, so waitFor
        // keeps polling instead of failing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            names.add(((User) list.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
