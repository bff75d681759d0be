/*
 * Runs the start-up and login screens against the server that Host provides, going from
 * SplashActivity through LoginActivity into MainActivity. Each next screen is picked up with
 * Host.follow from the activity that started it, once Host.waitFor sees that activity finishing. A
 * good phone and PIN store the user's name and rights in PreferencesUtil and lead to the task
 * list. A wrong PIN leaves the login screen open and shows a toast.
 */
package by.valbero.tasks;

import android.widget.EditText;
import android.widget.ListView;

import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.SplashActivity;
import by.valbero.tasks.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Start, then log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void newUserLogsInAndSeesTheirTasks() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen has to finish before the LoginActivity it started can be followed from
        // it.
        Host.waitFor("splash", () -> splash.isFinishing());
        final LoginActivity login = Host.follow(splash, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("+375291111111");
        ((EditText) login.findViewById(R.id.login_pin)).setText("1111");
        login.findViewById(R.id.login_button).performClick();
        Host.waitFor("login", () -> login.isFinishing());
        assertEquals("Иван Петров", PreferencesUtil.getName(RuntimeEnvironment.getApplication()));
        assertTrue(PreferencesUtil.isCanAddUsers(RuntimeEnvironment.getApplication()));
        final MainActivity main = Host.follow(login, MainActivity.class);
        Host.waitFor("tasks", () -> {
            ListView list = (ListView) main.findViewById(R.id.my_tasks_list);
            // Polls until the list exists, has an adapter and holds more than one entry, because
            // the adapter can be in place before the tasks arrive.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        ListView list = (ListView) main.findViewById(R.id.my_tasks_list);
        // Two task rows plus one further entry in the adapter that ListView.getAdapter returns.
        assertEquals(2 + 1, list.getAdapter().getCount());
    }

    @Test
    public void wrongPinIsRefused() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("+375291111111");
        ((EditText) login.findViewById(R.id.login_pin)).setText("9999");
        login.findViewById(R.id.login_button).performClick();
        // The toast comes only after the server answers, so its text is compared only once a toast
        // exists.
        Host.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_wrong), ShadowToast.getTextOfLatestToast());
        // A refused login must keep the login screen open.
        assertFalse(login.isFinishing());
    }
}
