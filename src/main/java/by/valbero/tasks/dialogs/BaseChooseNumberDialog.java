/*
 * Dialog fragment that holds the contact, the User being built and the result listener shared by
 * the number-choosing dialogs. The caller sets all three before showing; subclasses fill in the
 * user and call addNewUser, which hands it to the listener.
 */
package by.valbero.tasks.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.valbero.tasks.models.Contact;
import by.valbero.tasks.models.User;

public class BaseChooseNumberDialog extends DialogFragment {

    private Contact contact;
    private User newUser;
    private OnResultListener listener;

    /**
     * A dialog that the system rebuilds, after a rotation say, has lost what its caller set, so it
     * closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contact == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setNewUser(User newUser) {
        this.newUser = newUser;
    }

    public interface OnResultListener{
        void onResult(User user);
    }

    public void setListener(OnResultListener listener){
        this.listener = listener;
    }

    public OnResultListener getListener() {
        return listener;
    }

    /**
     * Passes the user to onResult as given; a listener must have been set first.
     */
    protected void addNewUser(User user) {
        listener.onResult(user);
    }

    public Contact getContact() {
        return contact;
    }

    public User getNewUser() {
        return newUser;
    }

}
