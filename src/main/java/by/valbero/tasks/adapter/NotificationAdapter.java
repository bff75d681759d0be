/*
 * Binds each Notification from RowsAdapter's list to a row of its text and creation time. Row
 * views are reused through a ViewHolder kept in the view's tag.
 */
package by.valbero.tasks.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.valbero.tasks.R;
import by.valbero.tasks.models.Notification;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the notification list: the event's text and its time.
 */
public class NotificationAdapter extends RowsAdapter<Notification> {

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        super(context, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is given; otherwise the tag's holder saves the
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notification, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.item_notification_text);
            holder.time = (TextView) convertView.findViewById(R.id.item_notification_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notification notification = getItem(position);
        holder.text.setText(notification.getText());
        // createdAt is read as epoch milliseconds and shown in the device's time zone, for example
        // "05 Mar 14:30".
        holder.time.setText(DateFormat.format("dd MMM kk:mm",
                new Date(notification.getCreatedAt())).toString());
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        TextView time;
    }
}
