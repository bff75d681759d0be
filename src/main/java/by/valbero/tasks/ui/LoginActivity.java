/*
 * Collects phone and PIN, builds a UserInfo with the push registration id, and sends it through
 * the application's service helper. The callback either turns the answer into stored preferences
 * and a switch to MainActivity, or into a toast. Every callback moves to the UI thread with
 * runOnUiThread before touching views or starting activities. Each path hides the progress
 * indicator that was shown when the request started. login is reachable only through the button
 * listener set in onCreate, after the view fields are filled.
 */
package by.valbero.tasks.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.util.PreferencesUtil;
import by.valbero.tasks.util.ProgressHelper;

import com.google.gson.Gson;

/**
 * Phone number and PIN sign-in. A successful login stores the login, PIN, name and
 * can-add-users flag and opens MainActivity; a refused one shows a message and stays here.
 */
public class LoginActivity extends ActionBarActivity {
    private EditText phone;
    private EditText pin;
    private Button loginButton;
    private ProgressHelper progressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look the views up in
        // it.
        setContentView(R.layout.activity_login);

        phone = (EditText) findViewById(R.id.login_phone);
        pin = (EditText) findViewById(R.id.login_pin);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Both fields must be filled. The request carries the push registration id stored by
     * SplashActivity, "" when there is none.
     */
    private void login() {
        final String phoneString = phone.getText().toString();
        final String pinString = pin.getText().toString();
        // Empty means zero characters, so text made only of spaces passes and is sent as typed.
        if (phoneString.isEmpty() || pinString.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_empty_fields), Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name is MainActivity's simple class name, so this read and SplashActivity's
        // write meet only while both use that name and key.
        String registrationId = getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE).getString(MainActivity.PROPERTY_REG_ID, "");

        UserInfo userInfo = new UserInfo();
        userInfo.setTelephoneNumber(phoneString);
        userInfo.setPinCode(pinString);
        userInfo.setDeviceId(registrationId);
        // Shown before the request, so each callback below has an indicator to hide through
        // showProgress(false).
        showProgress(true);
        // The callbacks arrive on the service helper's worker thread.
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper()
                .login(userInfo, new ITypedCallback<String>() {
                    @Override
                    public void onSucceed(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                // The answer is the signed-in user.
                                User user = new Gson().fromJson(result, User.class);
                                // phoneString and pinString are the values captured when the
                                // button was pressed, not the fields' current text, so edits made
                                // while waiting are not saved.
                                PreferencesUtil.setLogin(LoginActivity.this, phoneString);
                                PreferencesUtil.setPin(LoginActivity.this, pinString);
                                PreferencesUtil.setName(LoginActivity.this, user.getName());
                                PreferencesUtil.setCanAddUsers(LoginActivity.this, user.isCanAddUsers());

                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // finish removes the login screen, so Back from MainActivity does
                                // not lead back to it.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // onError and onIsNeedToLogin show the same wrong-credentials text; only
                        // onIsNeedToResend reports a connection problem.
                        showMessage(getString(R.string.login_wrong));
                    }

                    @Override
                    public void onIsNeedToResend() {
                        showMessage(getString(R.string.no_internet_connections));
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        showMessage(getString(R.string.login_wrong));
                    }
                });
    }

    private void showMessage(final String message) {
        // showMessage is called from the callbacks, which run off the UI thread, so the progress
        // change and toast are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The helper is created on first use.
     */
    private void showProgress(boolean show) {
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(this);
        }
        progressHelper.show(show);
    }
}
