/*
 * Binds each Task from RowsAdapter's list to a row of title, owner, deadline and one status view.
 * Row views are reused through a ViewHolder kept in the tag. The status decides whether the icon
 * or the text is visible.
 */
package by.valbero.tasks.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.valbero.tasks.R;
import by.valbero.tasks.models.Task;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of a task list: title, owner, deadline and the status. An active task shows the clock icon,
 * or the attention icon once its deadline has passed; a done or closed task shows its status word.
 */
public class TaskAdapter extends RowsAdapter<Task> {

    public TaskAdapter(Context context, ArrayList<Task> tasks) {
        super(context, tasks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_task_title);
            holder.owner = (TextView) convertView.findViewById(R.id.item_task_owner);
            holder.deadline = (TextView) convertView.findViewById(R.id.item_task_deadline);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.item_task_status_icon);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_task_status_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = getItem(position);
        holder.title.setText(task.getTitle());
        holder.owner.setText(task.getOwnerName());
        // The deadline is read as epoch milliseconds and shown time first, for example "14:30 05
        // Mar".
        holder.deadline.setText(DateFormat.format("kk:mm dd MMM",
                new Date(task.getDeadline())).toString());

        // Only DONE and CLOSED show text. ACTIVE, or a status that was never filled in (null),
        // takes the icon branch.
        if (task.getStatus() == Task.Status.DONE || task.getStatus() == Task.Status.CLOSED) {
            // Each branch sets the visibility of both views, because a recycled row may come from
            // the other branch.
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            // The status word comes from the string resource the Status constant carries.
            holder.statusText.setText(context.getString(task.getStatus().getStringId()));
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Same rule as the details screen: expired only when the deadline lies before now.
            if (task.getDeadline() < new Date().getTime()) {
                // A deadline never filled in stays 0, which lies before now, so such an active
                // task shows the attention icon.
                holder.statusIcon.setImageResource(R.drawable.attention);
            } else {
                holder.statusIcon.setImageResource(R.drawable.clock);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView owner;
        TextView deadline;
        ImageView statusIcon;
        TextView statusText;
    }
}
