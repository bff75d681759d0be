package by.valbero.tasks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import by.valbero.tasks.R;
import by.valbero.tasks.ui.util.SystemUiHider;
import by.valbero.tasks.util.PreferencesUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Launcher screen, shown full screen. On the first start it registers the device for push
 * messages; then it opens LoginActivity when no login is stored, otherwise MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SystemUiHider systemUiHider = SystemUiHider.getInstance(this,
                findViewById(R.id.splash_content), SystemUiHider.FLAG_HIDE_NAVIGATION);
        systemUiHider.setup();
        systemUiHider.hide();

        if (getRegistrationId().isEmpty()) {
            registerInBackground();
        } else {
            openNextScreen();
        }
    }

    /**
     * The registration id lives in the preferences file that MainActivity.login reads it from.
     */
    private String getRegistrationId() {
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(MainActivity.PROPERTY_REG_ID, "");
    }

    /**
     * Registration blocks, so it runs off the main thread; the next screen opens once the id is
     * stored.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String registrationId = GoogleCloudMessaging.getInstance(SplashActivity.this).register();
                getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                        .edit()
                        .putString(MainActivity.PROPERTY_REG_ID, registrationId)
                        .commit();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                openNextScreen();
            }
        }.execute();
    }

    private void openNextScreen() {
        Class<?> next;
        if (TextUtils.isEmpty(PreferencesUtil.getLogin(this))) {
            next = LoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
