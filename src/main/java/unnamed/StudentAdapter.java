/*
 * Adapts a student list to rows showing roll number and name, and keeps a set of checked positions
 * shown as a tinted background. The screen changes the set through toggleSelection and
 * clearSelection and reads it with getCheckedItems. Each row's menu button calls performItemClick
 * on the parent, so one item-click listener handles both row and button taps and tells them apart
 * by the view it gets.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;

import java.util.ArrayList;

/**
 * Rows of a class's students; keeps which rows are checked. A row's menu button is reported to
 * the list's item-click listener with the button as the clicked view.
 */
public class StudentAdapter extends BaseAdapter {

    private final ArrayList<StudentDataModel> students;
    private final Context context;
    /**
     * Keyed by list position, not by student, so the set only holds while the list keeps its
     * order; only true entries are stored.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public StudentAdapter(ArrayList<StudentDataModel> students, Context context) {
        this.students = students;
        this.context = context;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching the position keys of checkedItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused as is, so every field below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        }
        StudentDataModel student = students.get(position);
        ((TextView) convertView.findViewById(R.id.textView_student_rollNo)).setText(String.valueOf(student.getRollNO()));
        ((TextView) convertView.findViewById(R.id.textView_student_name)).setText(student.getStudentName());
        // The listener is replaced on each bind so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.findViewById(R.id.imageButton_student_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterView) parent).performItemClick(v, position, getItemId(position));
            }
        });
        // Both cases are set because a recycled row may still carry the tint of a checked row.
        convertView.setBackgroundResource(checkedItems.get(position) ? R.color.colorPrimary_400 : android.R.color.transparent);
        return convertView;
    }

    /**
     * Only the stored set changes; the row colour updates on the next getView, such as after
     * notifyDataSetChanged.
     */
    public void toggleSelection(int position) {
        if (checkedItems.get(position)) {
            // Deleting rather than storing false keeps size() equal to the number of checked rows.
            checkedItems.delete(position);
        } else {
            checkedItems.put(position, true);
        }
    }

    /**
     * Returns the live array; a reference kept across clearSelection goes stale, since that method
     * swaps in a new array.
     */
    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    public void clearSelection() {
        // A new empty array replaces the old one, then the refresh clears every row's tint.
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
