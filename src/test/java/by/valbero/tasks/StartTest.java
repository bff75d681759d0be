/*
 * Checks that the first start reaching the login screen stores a push registration id under
 * MainActivity.PROPERTY_REG_ID, in preferences named after MainActivity. After sign-in, a second
 * splash must go straight to MainActivity, load the task list and leave that id unchanged.
 */
package by.valbero.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The push registration id kept from the first start, and a stored login going straight to
 * the tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void storedLoginGoesStraightToTasksKeepingRegistrationId() {
        Host.follow(splash(), LoginActivity.class);
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = push.getString(MainActivity.PROPERTY_REG_ID, "");
        // GoogleCloudMessaging.register returns a new random UUID on each call, so registering
        // again on the second start would change the id and fail the last assertion.
        assertFalse(registrationId.isEmpty());

        Host.signIn("+375291111111", "1111");
        final MainActivity main = Host.follow(splash(), MainActivity.class);
        Host.waitFor("tasks", () -> {
            ListView list = (ListView) main.findViewById(R.id.my_tasks_list);
            // The adapter is expected to hold one row more than the two tasks.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1;
        });
        assertEquals(registrationId, push.getString(MainActivity.PROPERTY_REG_ID, ""));
    }

    private static SplashActivity splash() {
        // setup() runs the activity through create, start and resume, and the wait then lasts
        // until the splash calls finish to move on.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor("splash", () -> splash.isFinishing());
        return splash;
    }
}
