/*
 * Lists phone contacts with a name search and an add button on each row. The constructor and
 * setNewData store the full list in contacts, and filterByName derives shownContacts from it using
 * the last published search text; getCount, getItem and getView read only shownContacts. The
 * Filter builds a new narrowed list from contacts, and publishResults swaps it in together with
 * its text, so a later setNewData keeps the same narrowing. A click on the add button opens a
 * dialog for that row's contact, and its result reaches the listener along with the contact and
 * the button. The context must be a FragmentActivity for that dialog to open.
 */
package by.valbero.tasks.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import by.valbero.tasks.R;
import by.valbero.tasks.dialogs.AddingSubjectsToMySubjectDialog;
import by.valbero.tasks.dialogs.BaseChooseNumberDialog;
import by.valbero.tasks.models.Contact;
import by.valbero.tasks.models.User;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contacts that may be added as users: name, numbers and an add button, which is
 * disabled for a disabled contact. The button asks AddingSubjectsToMySubjectDialog for the new
 * User and passes it to the AddNewUserListener. getFilter() narrows the rows by name.
 */
public class MySubjectsAddAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Contact> contacts;
    /**
     * Always a list built by filterByName, never the contacts list itself. Removing a row from it
     * leaves contacts as it was.
     */
    private List<Contact> shownContacts;
    /**
     * Starts empty, and every name contains "". Until a filter result is published, all contacts
     * are shown.
     */
    private String query = "";
    private AddNewUserListener listener;
    private Filter filter;

    public interface AddNewUserListener {
        void onNewUser(User user, Contact contact, ButtonRectangle button);
    }

    public MySubjectsAddAdapter(Context context, List<Contact> contacts, AddNewUserListener listener) {
        this.context = context;
        this.listener = listener;
        // Goes through setNewData so that shownContacts exists before the list asks for getCount.
        setNewData(contacts);
    }

    /**
     * The rows shown are the new data narrowed by the last search text.
     */
    public void setNewData(List<Contact> contacts) {
        this.contacts = contacts;
        shownContacts = filterByName(contacts, query);
    }

    /**
     * Match is case-insensitive and by substring: the query "an" keeps "Ivan" and "ANNA" and drops
     * "Oleg". An empty contacts list gives an empty result.
     */
    private static List<Contact> filterByName(List<Contact> contacts, String query) {
        List<Contact> result = new ArrayList<Contact>();
        String lowerQuery = query.toLowerCase();
        for (Contact contact : contacts) {
            if (contact.getName().toLowerCase().contains(lowerQuery)) {
                result.add(contact);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return shownContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return shownContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the narrowed list, so a contact's id changes whenever the
        // search text changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given. The holder stored in the tag
        // saves the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.numbers = (TextView) convertView.findViewById(R.id.contact_numbers);
            holder.addButton = (ButtonRectangle) convertView.findViewById(R.id.contact_add_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both are final so that the click handler captures this row's contact and button. The
        // handler is set again on every bind, so a recycled row acts on the contact it now shows.
        final Contact contact = shownContacts.get(position);
        final ButtonRectangle button = holder.addButton;
        holder.name.setText(contact.getName());
        // Numbers are joined with a comma and a space: ["123", "456"] shows "123, 456", and no
        // numbers shows empty text.
        holder.numbers.setText(TextUtils.join(", ", contact.getNumbers()));
        // Set on every bind, because a recycled row may still carry the enabled state of the
        // contact it showed before.
        button.setEnabled(!contact.isDisable());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddingSubjectsToMySubjectDialog dialog = new AddingSubjectsToMySubjectDialog();
                dialog.setContact(contact);
                dialog.setListener(new BaseChooseNumberDialog.OnResultListener() {
                    @Override
                    public void onResult(User user) {
                        // The row's button goes along so the listener can act on this row once the
                        // user is created.
                        listener.onNewUser(user, contact, button);
                    }
                });
                dialog.setWarningDialogListener(new AddingSubjectsToMySubjectDialog.OnResultWarningListener() {
                    @Override
                    public void onResult() {
                        // The dialog has already shown the wrong-length toast; the row stays as it is.
                    }
                });
                // The cast throws unless the adapter was built with a FragmentActivity as its
                // context.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "check_number");
            }
        });
        return convertView;
    }

    /**
     * One filter for the adapter, so a newer search text supersedes an older one still running.
     */
    @Override
    public Filter getFilter() {
        // Created once and then reused for every search.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Narrows the full contacts list, not shownContacts, so widening the text
                    // brings rows back. Typing "iv" and then "i" restores every name containing
                    // "i".
                    List<Contact> filtered = filterByName(contacts, textOf(constraint));
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The text is stored only when results are published. setNewData then narrows
                    // by the text whose results are on screen.
                    query = textOf(constraint);
                    shownContacts = (List<Contact>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static String textOf(CharSequence constraint) {
        // A null constraint counts as empty, which shows every contact.
        return constraint == null ? "" : constraint.toString();
    }

    private static class ViewHolder {
        TextView name;
        TextView numbers;
        ButtonRectangle addButton;
    }
}
