package by.valbero.tasks.tasks;

import by.valbero.tasks.models.Contact;

import java.util.List;

/**
 * Receives the contacts that GettingContactsTask has read, on the UI thread.
 */
public interface OnNewsLoadedComplete {
    void onContactsLoaded(List<Contact> contacts);
}
