/*
 * The task runs in two steps. doInBackground builds a set of user phones and groups the provider's
 * phone rows into Contact objects keyed by contact id. It then filters and sorts them, and
 * onPostExecute passes the resulting list to the listener given at construction. The context, user
 * list and listener are fixed per instance, and AsyncTask lets each instance be executed only
 * once.
 */
package by.valbero.tasks.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import by.valbero.tasks.models.Contact;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.dto.UsersListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the phone's contacts off the UI thread, each with all its numbers, and hands back, ordered
 * by name, those none of whose numbers is the phone of a user in the given list. With a null list
 * every contact is handed back.
 */
public class GettingContactsTask extends AsyncTask<Void, Void, List<Contact>> {

    private Context context;
    private UsersListDTO users;
    private OnNewsLoadedComplete listener;

    public GettingContactsTask(Context context, UsersListDTO users, OnNewsLoadedComplete listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        // User phones go into the set exactly as the list holds them; only contact numbers are
        // stripped below, so a match needs the same string on both sides.
        Set<String> userPhones = new HashSet<String>();
        if (users != null) {
            for (User user : users) {
                userPhones.add(user.getPhone());
            }
        }

        // One row per number; the rows of one contact are gathered under its id.
        Map<String, Contact> contactsById = new LinkedHashMap<String, Contact>();
        // No selection or sort order is passed, so every phone row comes back in the provider's
        // order. A null cursor leaves the map empty, and the task then hands back an empty list.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                // Column positions are looked up once, before the loop reads any row.
                int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(idColumn);
                    // The first row of an id creates the Contact with that row's display name;
                    // later rows with the same id only add numbers. For example, two rows with id
                    // 4 become one contact with two numbers.
                    Contact contact = contactsById.get(id);
                    if (contact == null) {
                        contact = new Contact(cursor.getString(nameColumn));
                        contactsById.put(id, contact);
                    }
                    // "+375 29 123-45-67" is kept as "+375291234567"; the same number twice is
                    // kept once.
                    String number = cursor.getString(numberColumn).replaceAll("[\\s\\-()]", "");
                    if (!contact.getNumbers().contains(number)) {
                        contact.getNumbers().add(number);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }

        List<Contact> contacts = new ArrayList<Contact>();
        for (Contact contact : contactsById.values()) {
            // disjoint is true when no number of the contact is in the set, so with an empty set
            // every contact passes. A contact is dropped if any one of its numbers is a user
            // phone.
            if (Collections.disjoint(contact.getNumbers(), userPhones)) {
                contacts.add(contact);
            }
        }
        // Collections.sort is stable, so names equal ignoring case keep the order in which their
        // contacts were first read.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact first, Contact second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return contacts;
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        // Runs on the UI thread after doInBackground returns; the listener gets the list even when
        // it is empty.
        listener.onContactsLoaded(contacts);
    }
}
