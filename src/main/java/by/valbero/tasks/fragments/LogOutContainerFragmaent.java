package by.valbero.tasks.fragments;

import android.app.Activity;
import android.content.Intent;

import by.valbero.tasks.ui.LoginActivity;

/**
 * The Logout menu item: shows LoginActivity and closes the hosting activity. MainActivity has
 * already cleared the stored login and PIN, and ends the server session when it is destroyed.
 */
public class LogOutContainerFragmaent extends ContainerFragment {

    @Override
    protected void initView() {
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    @Override
    public void onAuth() {
    }
}
