/*
 * Backs a list of classes, taken from a raw ArrayList of ClassDataModel, and highlights the
 * selected rows. Selection is kept by position in a SparseBooleanArray. toggleSelection flips a
 * position, getView colours each row from it, and clearSelection replaces the array and redraws.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ClassDataModel;

import java.util.ArrayList;

/**
 * Rows of the class list (ClassDataModel entries); keeps which rows are selected.
 */
public class ClassListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Every element must be a ClassDataModel, because getView casts each item to it when the row
     * is shown.
     */
    private final ArrayList classes;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ClassListAdapter(Context context, ArrayList classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView_class_name)).setText(((ClassDataModel) classes.get(position)).getClassName());
        convertView.setBackgroundResource(selectedItems.get(position) ? R.color.colorPrimary_400 : android.R.color.transparent);
        return convertView;
    }

    /**
     * This only changes the stored state; the caller must call notifyDataSetChanged for the
     * highlight to update.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
    }

    /**
     * Returns the live array itself. clearSelection swaps in a new one, so a reference held from
     * before no longer follows the selection.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
