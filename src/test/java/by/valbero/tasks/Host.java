package by.valbero.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import by.valbero.tasks.menu.CustomPrimaryDrawerItem;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.rest.RESTClient;
import by.valbero.tasks.service.SofttecoService;
import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.MainActivity;

import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.TasksServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, as Android does it for the app: the server stand-in at
 * the address of base_url, the bound SofttecoService, a connected phone, and the activities the app
 * starts. A rule of the tests and of the start example: it starts before each test and stops after.
 */
public final class Host extends ExternalResource {
    public static final int PORT = 18089;
    private TasksServer server;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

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
     * screen, the tasks list, has loaded.
     */
    public static MainActivity signIn(String phone, String pin) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pin)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
        waitFor("login", () -> login.isFinishing());
        final MainActivity main = follow(login, MainActivity.class);
        waitFor("first screen", () -> screen(main) != null && !loading()
                && ((android.widget.ListView) main.findViewById(R.id.my_tasks_list)).getAdapter() != null);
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

    /**
     * Opens a drawer entry with a click on the drawer's list, as the user does.
     */
    public static void drawer(MainActivity main, NavMenuItem item) {
        ListView list = drawerList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof CustomPrimaryDrawerItem && ((CustomPrimaryDrawerItem) row).getMenuItem() == item) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer entry " + item);
    }

    /**
     * A finger drag up the list until its end, held still before it lifts so that no fling
     * follows: the loads that the drag asks for then do not hang on how fast answers come.
     */
    public static void scrollToEnd(ListView list) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 60 || i < 300 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            y -= 40;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t += 200, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ListView drawerList(View view) {
        if (view instanceof ListView && ((ListView) view).getCount() > 1
                && ((ListView) view).getItemAtPosition(1) instanceof CustomPrimaryDrawerItem) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = drawerList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A plain HTTP request to the stand-in, as another client would send it; returns the status
     * code followed by a space and the body.
     */
    public static String http(String method, String path, String session, String json) throws Exception {
        HttpURLConnection c = request(method, path, session, json);
        int code = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = code < 400 ? c.getInputStream() : null;
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return code + " " + body.toString("UTF-8");
    }

    /**
     * Иван gives Сергей (user 2) that many tasks, «Задача 1» first, through the stand-in.
     */
    public static void tasksForSergey(int count) throws Exception {
        String boss = session("+375291111111", "1111");
        for (int i = 1; i <= count; i++) {
            String answer = http("POST", "tasks", boss, "{\"title\":\"Задача " + i + "\",\"ownerId\":2}");
            assertTrue(answer, answer.startsWith("201"));
        }
    }

    /**
     * Logs in over plain HTTP; returns the session, or null when the server refuses (401).
     */
    public static String session(String phone, String pin) throws Exception {
        HttpURLConnection c = request("POST", "login", null, "{\"phone\":\"" + phone + "\",\"pin\":\"" + pin + "\"}");
        if (c.getResponseCode() == 401) {
            return null;
        }
        String cookie = c.getHeaderField("Set-Cookie");
        return cookie.substring("SESSION=".length(), cookie.indexOf(';'));
    }

    private static HttpURLConnection request(String method, String path, String session, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/api/" + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("Cookie", "SESSION=" + session);
        }
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /**
     * True when the toolbar's options menu shows the item.
     */
    public static boolean shown(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    /**
     * Selects an options-menu item that the toolbar shows, as a tap on it would.
     */
    public static void select(MainActivity main, int id) {
        assertTrue("menu item not shown: " + main.getResources().getResourceEntryName(id), shown(main, id));
        shadowOf(main).clickMenuItem(id);
    }

    /**
     * Taps the row of the task with the given title in a task list.
     */
    public static void tapTask(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Task && ((Task) row).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no task " + title);
    }

    /**
     * The task as the server stand-in holds it now, read over plain HTTP by the given user.
     */
    public static Task serverTask(String phone, String pin, int id) throws Exception {
        String answer = http("GET", "tasks/" + id, session(phone, pin), null);
        assertTrue(answer, answer.startsWith("200 "));
        return new Gson().fromJson(answer.substring(4), Task.class);
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs apart from the views (no TabWidget); with these
     * in {@code @Config(shadows)} the real TabHost and TabSpec run.
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
