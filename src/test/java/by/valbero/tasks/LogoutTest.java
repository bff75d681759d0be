/*
 * Checks that logging out from the drawer returns to LoginActivity and erases the stored login and
 * PIN, and that the server session is gone once MainActivity is destroyed. The session is probed
 * with sessionAlive, which sends a profile request through the app's own service helper and turns
 * the callback it gets into true or false. The probe runs once while signed in, and once after the
 * activity has been driven through pause, stop and destroy by hand.
 */
package by.valbero.tasks;

import android.app.Instrumentation;

import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.User;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logout in the drawer; and the end of the session when MainActivity is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void logoutShowsLoginClearsStoredLoginAndEndsSession() {
        final MainActivity main = Host.signIn("+375291111111", "1111");
        assertTrue(sessionAlive());

        Host.drawer(main, NavMenuItem.LOGOUT);
        Host.waitFor("main closed", () -> main.isFinishing());
        Host.follow(main, LoginActivity.class);
        // Empty strings mean the stored login and PIN were cleared, not kept for the next start.
        assertEquals("", PreferencesUtil.getLogin(main));
        assertEquals("", PreferencesUtil.getPin(main));

        // Drives the finishing activity through pause, stop and destroy in lifecycle order, so its
        // destroy-time handling runs before the session is probed again.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        assertFalse(sessionAlive());
    }

    /**
     * Asks for the profile with the app's own session, queued after the app's requests: true when
     * the server answers it, false when it asks to log in.
     */
    private static boolean sessionAlive() {
        // Stays null until one of the two decisive callbacks runs; onError and onIsNeedToResend
        // leave it null, so the wait below keeps polling after them.
        final AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper()
                .getMyProfile(new ITypedCallback<User>() {
                    @Override
                    public void onSucceed(User result) {
                        answer.set(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }

                    @Override
                    public void onIsNeedToResend() {
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        answer.set(false);
                    }
                });
        Host.waitFor("profile answer", () -> answer.get() != null);
        return answer.get();
    }
}
