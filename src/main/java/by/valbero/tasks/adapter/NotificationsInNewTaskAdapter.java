package by.valbero.tasks.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.valbero.tasks.R;
import by.valbero.tasks.fragments.NewTaskFragment;

import java.util.ArrayList;

/**
 * Rows of the reminder times of a new task: the date and time of each entry (epoch millis) and a
 * control that removes it. The list is the fragment's own, so removing here removes it there.
 */
public class NotificationsInNewTaskAdapter extends BaseAdapter {

    private ArrayList<Long> dates;
    private LayoutInflater inflater;
    private NewTaskFragment fragment;

    public NotificationsInNewTaskAdapter(ArrayList<Long> dates, Context context,
                                         FragmentManager fragmentManager, NewTaskFragment fragment) {
        this.dates = dates;
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Long getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_notification_in_new_task, parent, false);
        }
        TextView date = (TextView) view.findViewById(R.id.item_notification_date);
        TextView time = (TextView) view.findViewById(R.id.item_notification_time);
        ImageView remove = (ImageView) view.findViewById(R.id.item_notification_remove);

        long millis = dates.get(position);
        date.setText(DateFormat.format("dd MMM yyyy", millis));
        time.setText(DateFormat.format("kk:mm", millis));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dates.remove(position);
                notifyDataSetChanged();
                // Adding a reminder hides the form's close control of the reminder section; it
                // comes back once no reminder is left.
                if (dates.isEmpty()) {
                    fragment.getHideNotification().setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }
}
