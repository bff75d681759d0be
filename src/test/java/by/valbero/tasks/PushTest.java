/*
 * Robolectric tests of push handling: push broadcasts a receive intent, checks that
 * GcmIntentService was started, runs it on that same intent and checks that the latest wake lock
 * was released. The first test registers a running task based on MainActivity, so the
 * notification's tap intent targets MainActivity with the NOTIFICATION_TRUE extra; delivering that
 * intent as a new intent must show NotificationFragment. The second test expects a send-error push
 * to give text starting "Send error: " and a tap into SplashActivity, and a push with no extras to
 * post nothing.
 */
package by.valbero.tasks;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import by.valbero.tasks.fragments.NotificationFragment;
import by.valbero.tasks.service.GcmIntentService;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message becomes a system notification whose tap shows the Notifications screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The tests read posted notifications through this shadow, so it must wrap the same manager
     * that cancelAll clears later.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void messageWhileRunningOpensNotificationsScreen() {
        MainActivity main = Host.signIn("+375291111111", "1111");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // Robolectric lists no running tasks by default; this single task with MainActivity as
        // base is what the first test relies on to count the app as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        push(new Intent().putExtra("message", "Новая задача"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        // The title is expected to be the fixed "April", while the text comes from the push's
        // message extra.
        assertEquals("April", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Новая задача", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("NOTIFICATION_TRUE", false));
        // Handing the saved tap intent to the live activity imitates tapping the notification
        // while MainActivity is already open.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, tap);
        Host.waitFor("notifications screen", () -> Host.screen(main) instanceof NotificationFragment);
    }

    @Test
    public void sendErrorPostsItsTextAndEmptyPushPostsNothing() {
        // The app is not running here (Robolectric lists no tasks), so the tap opens the start.
        push(new Intent().putExtra("message_type", "send_error"));
        Notification n = notifications.getAllNotifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing the earlier notification means the zero count below can only pass if the empty
        // push posted nothing.
        manager.cancelAll();
        // Through the receiver a push always carries its wake-lock id, so an empty one is handed
        // to the service as it is.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtras(new Bundle())).create().handleIntent();
        assertEquals(0, notifications.size());
    }

    /**
     * Delivers the push broadcast, then runs the service the receiver started on that intent.
     */
    private void push(Intent extras) {
        // Clearing started services first makes getNextStartedService return the service started
        // by this broadcast and not one left from an earlier push.
        shadowOf(app).clearStartedServices();
        // GoogleCloudMessaging.getMessageType reads the type from the message_type extra and
        // treats a missing extra as a plain message, so the given extras choose the case.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        // The condition is already true, so this wait is kept only for its side effects; the next
        // lines need the receiver to have run already.
        Host.waitFor("receiver", () -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // A push that goes through the receiver carries a wake lock, and once handleIntent
        // returns, the latest lock must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
