/*
 * Binds each User from RowsAdapter's list to a row of name and phone. Row views are reused through
 * a ViewHolder kept in the view's tag.
 */
package by.valbero.tasks.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.valbero.tasks.R;
import by.valbero.tasks.models.User;

import java.util.ArrayList;

/**
 * Rows of a user list: name and phone. getItem returns the User of the row.
 */
public class UsersAdapter extends RowsAdapter<User> {

    public UsersAdapter(Context context, ArrayList<User> users) {
        super(context, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is given. Otherwise the holder from the tag supplies
        // the views without new lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_user_name);
            holder.phone = (TextView) convertView.findViewById(R.id.item_user_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        holder.name.setText(user.getName());
        holder.phone.setText(user.getPhone());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView phone;
    }
}
