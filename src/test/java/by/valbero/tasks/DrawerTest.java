/*
 * Checks the navigation drawer for two users who see different entries. For the boss it covers
 * opening and closing the drawer through the toolbar button and the back key. It also checks that
 * back from another screen returns to the tasks screen and that a second back finishes the
 * activity. For the employee, a tap on the header's name opens the profile. entries reads the
 * drawer's rows after its header views, and find does a depth-first search for the first view of a
 * type. settle advances the clock frame by frame so the drawer's slide completes.
 */
package by.valbero.tasks;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.MyTasksFragment;
import by.valbero.tasks.fragments.NotificationFragment;
import by.valbero.tasks.fragments.ProfileChangeFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.ui.MainActivity;

import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, its header and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void bossSeesEmployeesAndBackLeadsToTasksThenOut() {
        final MainActivity main = Host.signIn("+375291111111", "1111");
        assertEquals("Иван Петров", text(main, R.id.user_name));
        // The boss's list includes the employees entry that the other test's user lacks; "-" is
        // the divider.
        assertEquals(Arrays.asList("Задачи", "Сотрудники", "Уведомления", "-", "Выход"), entries(main));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The first ImageButton found depth-first in the toolbar is the one clicked to open the
        // drawer.
        find(main.findViewById(R.id.toolbar), ImageButton.class).performClick();
        // Without settle the drawer stays mid-slide and isDrawerOpen would not yet hold.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open closes it and keeps the tasks screen.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(Host.screen(main) instanceof MyTasksFragment);

        Host.drawer(main, NavMenuItem.NOTIFICATIONS);
        Host.waitFor("notifications", () -> Host.screen(main) instanceof NotificationFragment && !Host.loading());
        assertEquals("Уведомления", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        main.onBackPressed();
        settle(drawer);
        assertTrue(Host.screen(main) instanceof MyTasksFragment);
        assertFalse(main.isFinishing());
        // Back on the tasks screen leaves the app, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void employeeHasNoEmployeesAndHeaderOpensProfile() {
        final MainActivity main = Host.signIn("+375293333333", "3333");
        assertEquals(Arrays.asList("Задачи", "Уведомления", "-", "Выход"), entries(main));
        main.findViewById(R.id.user_name).performClick();
        // Waits for the rights field to be filled, not just for the fragment, so the profile data
        // has loaded.
        Host.waitFor("profile", () -> Host.screen(main) instanceof ProfileChangeFragment
                && text(main, R.id.profile_can_add_user).length() > 0);
        assertEquals("Андрей", text(main, R.id.profile_personal_user_first_name));
        assertEquals("Новиков", text(main, R.id.profile_personal_user_last_name));
        // A user without the right to add users sees the denide string.
        assertEquals(main.getString(R.string.denide), text(main, R.id.profile_can_add_user));
        assertEquals("Андрей Новиков", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The drawer's rows below its header as the user reads them, "-" for a divider.
     */
    private static List<String> entries(MainActivity main) {
        // Looks for the first ListView inside the slider layout.
        ListView list = (ListView) find(main.findViewById(R.id.slider_layout), ListView.class);
        List<String> names = new ArrayList<String>();
        // Starting at the header count skips the header's rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Rows that carry no name, such as dividers, are reported as "-".
            names.add(row instanceof Nameable ? ((Nameable) row).getName() : "-");
        }
        return names;
    }

    private static View find(View view, Class<?> type) {
        // The view itself is tested before its children; null comes back when no view in the tree
        // matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Plays the drawer's slide frame by frame; the layout moves it when drawn, which the host
     * does not do on its own.
     */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms advance the clock by 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each frame's computeScroll moves the drawer one step toward its target.
            drawer.computeScroll();
        }
    }
}
