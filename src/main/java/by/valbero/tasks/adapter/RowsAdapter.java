package by.valbero.tasks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over the rows it is given; setNewData swaps them and redraws. getItem returns the
 * row's own object.
 */
public abstract class RowsAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    private ArrayList<T> rows;

    protected RowsAdapter(Context context, ArrayList<T> rows) {
        this.context = context;
        this.rows = rows;
        inflater = LayoutInflater.from(context);
    }

    public void setNewData(ArrayList<T> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
