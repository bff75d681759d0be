/*
 * Handles push messages delivered by Google Cloud Messaging on the IntentService's background
 * thread and turns each one into a system notification. onHandleIntent classifies the intent by
 * message type and builds the text. sendNotification posts that text under a fixed id with a tap
 * action, and isRunning decides whether the tap opens MainActivity or SplashActivity.
 * completeWakefulIntent is reached on every path through onHandleIntent that does not throw.
 */
package by.valbero.tasks.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import by.valbero.tasks.R;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.SplashActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class GcmIntentService extends IntentService {

    /**
     * Fixed id passed to notify, so each new message replaces the notification already shown
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    public static final String TAG = "GCM Demo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent without extras posts nothing, and a message type other than the three checked
        // below is dropped without a notification.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Regular messages show only the "message" extra; the full extras bundle goes to
                // the log.
                sendNotification(extras.getString("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Called after every branch, including the empty-extras and unknown-type cases, so each
        // delivered intent is reported back to the receiver as finished.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;

        // If any task of this app is running, a tap goes straight to MainActivity; otherwise it
        // starts from SplashActivity.
        if (isRunning(getApplicationContext())) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        // Boolean extra that the launched activity can read to tell that it was opened from a
        // notification.
        intent.putExtra("NOTIFICATION_TRUE", true);
        // If the target activity is already on top of its task, it is reused and receives this
        // intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Wraps the launch intent so the system can start it when the user taps the notification;
        // the request code and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is fixed. BigTextStyle lets long messages expand past one line, and
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("April")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);
        // Adds the platform's default vibration, sound and light pattern to the settings above.
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running task rather than a capped number.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Returns true on the first task whose base activity has this app's package name,
            // compared ignoring case; with no match, or an empty list, the method falls through to
            // false.
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }
}
