/*
 * Robolectric tests of the profile screen, opened by tapping the user_name view in a signed-in
 * MainActivity. The first test checks that saving refuses an empty field and then an unchanged
 * name. It then renames the user and expects the new name in stored preferences, in the toolbar
 * title, in user_name and in the server's GET profile answer. The second test stops the server
 * before the screen opens, fills both names and expects the save to end in the no-connection
 * toast.
 */
package by.valbero.tasks;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import by.valbero.tasks.fragments.ProfileChangeFragment;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen, its save checks and a rename.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void saveRefusesEmptyAndUnchangedThenRenameReachesServerAndDrawer() throws Exception {
        final MainActivity main = Host.signIn("+375291111111", "1111");
        main.findViewById(R.id.user_name).performClick();
        // A non-empty can-add-users field is the test's sign that the profile has loaded;
        // asserting before that would read empty fields.
        Host.waitFor("profile", () -> Host.screen(main) instanceof ProfileChangeFragment
                && text(main, R.id.profile_can_add_user).length() > 0);
        assertEquals("Иван", text(main, R.id.profile_personal_user_first_name));
        assertEquals("Петров", text(main, R.id.profile_personal_user_last_name));
        assertEquals(main.getString(R.string.solved), text(main, R.id.profile_can_add_user));

        EditText last = (EditText) main.findViewById(R.id.profile_personal_user_last_name);
        last.setText("");
        // save returns the latest toast, so each refusal must be shown during the click itself; a
        // toast posted later would make save return null.
        assertEquals(main.getString(R.string.toast_profile_empty_field), save(main));
        last.setText("Петров");
        // Putting back the loaded last name makes the form equal the loaded profile again, so this
        // reaches the no-change refusal instead of the empty-field one.
        assertEquals(main.getString(R.string.toast_profile_no_change), save(main));

        ((EditText) main.findViewById(R.id.profile_personal_user_first_name)).setText("Иоанн");
        save(main);
        // Unlike the refusals, the success toast appears only after the server answers, so it is
        // polled rather than read from save's return value.
        Host.waitFor("saved", () -> main.getString(R.string.toast_profile_save_succes)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Иоанн Петров", PreferencesUtil.getName(main));
        assertEquals("Иоанн Петров", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Иоанн Петров", text(main, R.id.user_name));

        // The PUT profile route trims and stores the name, so the later GET profile JSON must
        // contain the joined name; assertTrue's first argument prints the whole answer on failure.
        String profile = Host.http("GET", "profile", Host.session("+375291111111", "1111"), null);
        assertTrue(profile, profile.startsWith("200 ") && profile.contains("\"Иоанн Петров\""));
    }

    @Test
    public void saveBeforeAnyProfileLoadedIsSentAndItsFailureShown() {
        final MainActivity main = Host.signIn("+375291111111", "1111");
        // With the server down, the profile screen gets no data, so the wait below ends on the
        // loading flag rather than on filled fields.
        host.stopServer();
        main.findViewById(R.id.user_name).performClick();
        Host.waitFor("profile", () -> Host.screen(main) instanceof ProfileChangeFragment && !Host.loading());
        ((EditText) main.findViewById(R.id.profile_personal_user_first_name)).setText("Иван");
        ((EditText) main.findViewById(R.id.profile_personal_user_last_name)).setText("Петров");
        save(main);
        Host.waitFor("failed", () -> main.getString(R.string.no_internet_connections)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String save(MainActivity main) {
        // Resetting first means the returned text can come only from this click; null means the
        // click showed no toast.
        ShadowToast.reset();
        main.findViewById(R.id.profile_save_change).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
