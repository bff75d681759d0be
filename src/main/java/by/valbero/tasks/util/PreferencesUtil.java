/*
 * Each getter and setter opens the default shared preferences for the given context and reads or
 * writes one key. LoginActivity writes all four keys after a successful sign-in, and
 * SplashActivity reads the login to choose its next screen. Writes use commit, which saves
 * synchronously before returning.
 */
package by.valbero.tasks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in user's login (phone number), PIN, name and can-add-users flag, kept in the app's
 * default shared preferences. Missing strings read as "", a missing flag as false.
 */
public class PreferencesUtil {
    private static final String LOGIN = "login";
    private static final String PIN = "pin";
    private static final String NAME = "name";
    private static final String CAN_ADD_USERS = "can_add_users";

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private PreferencesUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getLogin(Context context) {
        return getPreferences(context).getString(LOGIN, "");
    }

    public static void setLogin(Context context, String login) {
        // commit blocks until the value is written and returns a success flag, which these setters
        // drop.
        getPreferences(context).edit().putString(LOGIN, login).commit();
    }

    public static String getPin(Context context) {
        return getPreferences(context).getString(PIN, "");
    }

    public static void setPin(Context context, String pin) {
        getPreferences(context).edit().putString(PIN, pin).commit();
    }

    public static String getName(Context context) {
        return getPreferences(context).getString(NAME, "");
    }

    public static void setName(Context context, String name) {
        getPreferences(context).edit().putString(NAME, name).commit();
    }

    public static boolean isCanAddUsers(Context context) {
        return getPreferences(context).getBoolean(CAN_ADD_USERS, false);
    }

    public static void setCanAddUsers(Context context, boolean canAddUsers) {
        getPreferences(context).edit().putBoolean(CAN_ADD_USERS, canAddUsers).commit();
    }
}
