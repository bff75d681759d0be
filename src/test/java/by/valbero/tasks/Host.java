package by.valbero.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import by.valbero.tasks.rest.RESTClient;
import by.valbero.tasks.service.SofttecoService;
import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.TasksServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, as Android does it for the app (see JOBS.md): the server stand-in at
 * the address of base_url, the bound SofttecoService, a connected phone, and the activities the app
 * starts. Used by the tests and by the start example.
 */
public final class Host {
    public static final int PORT = 18089;
    private TasksServer server;

    public void start() throws Exception {
        server = TasksServer.start(PORT);
        // RESTClient is a process-wide singleton; each run gets a fresh one, as a new process would.
        Field instance = RESTClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        SofttecoService service = Robolectric.setupService(SofttecoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SofttecoService.class), service.onBind(null));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopServer() {
        server.stop();
    }

    public void restartServer() throws Exception {
        server.stop();
        server = TasksServer.start(PORT);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Logs in through the login screen, as a user would, and returns the main screen once its first
     * screen has loaded (the progress dialog is gone).
     */
    public static MainActivity signIn(String phone, String pin) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pin)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
        waitFor("login", () -> login.isFinishing());
        final MainActivity main = follow(login, MainActivity.class);
        waitFor("first screen", () -> screen(main) != null && !loading());
        return main;
    }

    /**
     * The screen shown: the visible child of the current drawer item's container.
     */
    public static Fragment screen(MainActivity main) {
        Fragment container = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return container == null ? null : main.getActiveFragment(container.getChildFragmentManager());
    }

    /**
     * True while a progress dialog is shown.
     */
    public static boolean loading() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

    /**
     * Runs the main looper until the condition holds: the app's requests run on the ServiceHelper's
     * worker and come back through runOnUiThread.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the activity that the given one asked for, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
