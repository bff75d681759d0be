/*
 * Robolectric tests that sign in through Host, open the employees screen and then the add-contact
 * screen, and drive that screen through its list, search box, add buttons and dialogs. The
 * Contacts provider, registered under the contacts authority, answers every query with fixed phone
 * rows. Its static gate lets a test hold that answer back. serverUsers reads the server's user
 * list over HTTP to check what an add stored. Each test starts with the gate open, and openGate
 * releases it after each test so a held query cannot stay blocked.
 */
package by.valbero.tasks;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.fragments.MySubjectsAddFragment;
import by.valbero.tasks.fragments.MyUsersFragment;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Contact;
import by.valbero.tasks.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding an employee from the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEmployeeTest {
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    /**
     * The phone's contacts: one row per number, as the contacts provider answers, once the gate is
     * open.
     */
    public static class Contacts extends ContentProvider {
        /**
         * A latch with count 0 lets await return at once; a test that sets count 1 holds every
         * query until it counts down. The field is static because the provider instance is created
         * by Robolectric from the class, not by the test.
         */
        static CountDownLatch gate = new CountDownLatch(0);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Contact 4 has two rows, so it becomes one contact with two numbers. Contact 2's
            // spaced number is stripped to +375293333333 before matching.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Сергей Козлов", "+375292222222"});
            cursor.addRow(new Object[]{2, "Андрей Новиков", "+375 29 333-33-33"});
            cursor.addRow(new Object[]{3, "Анна Смирнова", "+375296666666"});
            cursor.addRow(new Object[]{4, "Мария Иванова", "80297777777"});
            cursor.addRow(new Object[]{4, "Мария Иванова", "+375297777777"});
            cursor.addRow(new Object[]{5, "Павел Сидоров", "80298888888"});
            cursor.addRow(new Object[]{6, "Олег Волков", "+375295555555"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before sign-in so the app's contact queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        main = Host.signIn("+375291111111", "1111");
        Host.drawer(main, NavMenuItem.EMPLOYEES);
        // The employees list must show its two users before any test starts, since contacts are
        // filtered against the users.
        Host.waitFor("employees", () -> Host.screen(main) instanceof MyUsersFragment && !Host.loading()
                && ((ListView) main.findViewById(R.id.my_subject_list)).getCount() == 2);
        Contacts.gate = new CountDownLatch(0);
    }

    @After
    public void openGate() {
        // Releases a query still waiting on a closed gate; on an already open latch countDown does
        // nothing.
        Contacts.gate.countDown();
    }

    private void openAdd() {
        Host.select(main, R.id.menu_add_user);
        // Waits until every row has a child view, because row() searches child views only.
        Host.waitFor("contacts", () -> Host.screen(main) instanceof MySubjectsAddFragment && !Host.loading()
                && list().getAdapter() != null && list().getChildCount() == list().getCount());
    }

    @Test
    public void listsContactsWhoAreNotUsersAndAddsOne() throws Exception {
        openAdd();
        // Contacts 1 and 2 are left out as current users, the rest are sorted by name, and contact
        // 4 appears once despite its two rows.
        assertEquals(Arrays.asList("Анна Смирнова", "Мария Иванова", "Олег Волков", "Павел Сидоров"), names());
        // The lowercase query matches a name that starts with a capital, so filtering ignores
        // case.
        search("мар");
        Host.waitFor("search", () -> list().getCount() == 1);
        assertEquals(Arrays.asList("Мария Иванова"), names());
        search("");
        Host.waitFor("all", () -> list().getCount() == 4);

        // The positive answer is stored as canAddUsers true, and the added contact leaves the
        // list.
        add("Анна Смирнова", DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("added", () -> main.getString(R.string.user_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Мария Иванова", "Олег Волков", "Павел Сидоров"), names());
        assertTrue(serverUsers(), serverUsers().contains(
                "\"name\":\"Анна Смирнова\",\"phone\":\"+375296666666\",\"canAddUsers\":true"));
    }

    @Test
    public void searchTypedBeforeTheContactsLoad() {
        // The gate is closed before the screen opens, so the search below is typed while the query
        // is still blocked.
        Contacts.gate = new CountDownLatch(1);
        Host.select(main, R.id.menu_add_user);
        Host.waitFor("add screen", () -> Host.screen(main) instanceof MySubjectsAddFragment
                && Host.shown(main, R.id.action_search));
        search("мар");
        // Opening the gate lets the held query finish; the test checks only that loading completes
        // with the search already set.
        Contacts.gate.countDown();
        Host.waitFor("contacts", () -> list().getAdapter() != null && !Host.loading());
    }

    @Test
    public void asksForNumberRefusesWrongLengthAndDisablesRefusedContact() throws Exception {
        openAdd();
        // A contact with two numbers gets a number chooser after the question. Item 0 is the
        // 80-prefixed number, which the test expects to be refused.
        add("Мария Иванова", DialogInterface.BUTTON_NEGATIVE);
        shadowOf(shownAlert()).clickOnItem(0);
        assertEquals(main.getString(R.string.toast_wrong_number), ShadowToast.getTextOfLatestToast());
        add("Мария Иванова", DialogInterface.BUTTON_NEGATIVE);
        AlertDialog numbers = shownAlert();
        // Two entries: the chooser offers both of contact 4's numbers after stripping.
        assertEquals(2, numbers.getListView().getCount());
        shadowOf(numbers).clickOnItem(1);
        Host.waitFor("added", () -> main.getString(R.string.user_added).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverUsers(), serverUsers().contains(
                "\"name\":\"Мария Иванова\",\"phone\":\"+375297777777\",\"canAddUsers\":false"));

        add("Павел Сидоров", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.toast_wrong_number), ShadowToast.getTextOfLatestToast());
        // The refused number never reaches the server.
        assertFalse(serverUsers().contains("Павел Сидоров"));

        add("Олег Волков", DialogInterface.BUTTON_POSITIVE);
        // The server refuses contact 6; its row stays in the list with the add button disabled.
        Host.waitFor("refused", () -> main.getString(R.string.you_cannot_add_user).equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor("disabled", () -> !row("Олег Волков").findViewById(R.id.contact_add_button).isEnabled());
        assertEquals(Arrays.asList("Анна Смирнова", "Олег Волков", "Павел Сидоров"), names());
    }

    @Test
    public void secondAddOfTheSameContactIsRefusedAndRotationClosesTheQuestion() {
        openAdd();
        View button = row("Анна Смирнова").findViewById(R.id.contact_add_button);
        // Two clicks before any answer open two questions for the same contact.
        button.performClick();
        button.performClick();
        Host.waitFor("two questions", () -> questions().size() == 2);
        for (AlertDialog question : questions()) {
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Only one add succeeds; the second answer gets the refusal toast, and the contact leaves
        // the list once.
        Host.waitFor("refused", () -> main.getString(R.string.you_cannot_add_user).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Мария Иванова", "Олег Волков", "Павел Сидоров"), names());

        row("Мария Иванова").findViewById(R.id.contact_add_button).performClick();
        Host.waitFor("question", () -> questions().size() == 1);
        // Recreating destroys the activity, and the open question must not survive it.
        main.recreate();
        Host.waitFor("recreated", () -> main.isDestroyed() && !Host.loading());
        assertEquals(0, questions().size());
    }

    private static List<AlertDialog> questions() {
        List<AlertDialog> shown = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are counted, since the shown-dialog list can hold ones
            // already closed.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    private void search(String text) {
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The SearchView exists only after the action view is expanded; setQuery with false
        // filters without submitting.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.new_subject_listView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Reads adapter items, so it sees the filtered list, while row() reads the child
            // views.
            names.add(((Contact) list().getItemAtPosition(i)).getName());
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private AlertDialog shownAlert() {
        Host.waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the contact's add button and answers "may add users?" with the given button.
     */
    private void add(String name, int answer) {
        Host.waitFor("row", () -> list().getChildCount() == list().getCount());
        row(name).findViewById(R.id.contact_add_button).performClick();
        AlertDialog dialog = shownAlert();
        // Checks that the dialog is the may-add-users question before answering it.
        assertEquals(main.getString(R.string.add_subject_dialog_message), shadowOf(dialog).getMessage());
        dialog.getButton(answer).performClick();
        Host.waitFor("answered", () -> !dialog.isShowing());
    }

    private static String serverUsers() throws Exception {
        // Signs in as the test user to read the server's stored users directly.
        return Host.http("GET", "users", Host.session("+375291111111", "1111"), null);
    }
}
