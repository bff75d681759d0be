/*
 * Tests what a signed-in MainActivity does when a connectivity broadcast arrives. After
 * restartServer, the activity must still end up with the stored login and reload its tasks,
 * showing a task that was created meanwhile. When the boss resets user 3's PIN, the stored PIN is
 * refused; the activity must then finish into LoginActivity and clear the stored login and PIN.
 */
package by.valbero.tasks;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging in again when connectivity returns, and giving up when the stored PIN is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StaySignedInTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void afterServerRestartConnectivityLogsInAgainAndReloadsTasks() throws Exception {
        final MainActivity main = Host.signIn("+375291111111", "1111");
        final ListView list = (ListView) main.findViewById(R.id.my_tasks_list);
        // The adapter holds one row more than the tasks, so two tasks give 2 + 1, and a third
        // created task gives 3 + 1.
        assertEquals(2 + 1, list.getAdapter().getCount());

        host.restartServer();
        // The task is created through its own session directly on the server, so only a reload can
        // bring it into the app's list.
        String created = Host.http("POST", "tasks", Host.session("+375291111111", "1111"), "{\"title\":\"Новая\"}");
        assertTrue(created, created.startsWith("201 "));
        connectivityReturns(main);
        Host.waitFor("reloaded tasks", () -> list.getAdapter().getCount() == 3 + 1);
        assertEquals("+375291111111", PreferencesUtil.getLogin(main));
    }

    @Test
    public void pinResetByBossSendsBackToLoginWithStoredLoginCleared() throws Exception {
        final MainActivity main = Host.signIn("+375293333333", "3333");
        // The server accepts this only because user 3 is below user 1, and the new PIN always
        // differs from the old one, so the stored PIN must fail.
        String reset = Host.http("PUT", "users/3/pin", Host.session("+375291111111", "1111"), null);
        assertTrue(reset, reset.startsWith("200 "));

        connectivityReturns(main);
        Host.waitFor("back to login", () -> main.isFinishing());
        Host.follow(main, LoginActivity.class);
        assertEquals("", PreferencesUtil.getLogin(main));
        assertEquals("", PreferencesUtil.getPin(main));
    }

    private static void connectivityReturns(MainActivity main) {
        // Sends the platform's connectivity-change broadcast to whatever receiver the app has
        // registered for it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
