/*
 * Binds each ArchivedResultEntry of an archived exam to a list row showing roll number, name,
 * marks, grade and rank. Every row uses the same layout, so any recycled view can be refilled
 * directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;

/**
 * Rows of an archived exam's result list: roll number, student name, marks, grade and rank.
 */
public class ResultAdapter extends BaseAdapter {
    public Context context;
    /**
     * Every element must be an ArchivedResultEntry, since getView casts it to that type.
     */
    public ArrayList results;

    public ResultAdapter(Context context, ArrayList results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_archived_result, parent, false);
        }
        // Every text field of a recycled view is overwritten, so no value from an earlier row is
        // left behind.
        ResultRow row = ((ArchivedResultEntry) results.get(position)).getResult();
        ((TextView) convertView.findViewById(R.id.textView_rollNo)).setText(String.valueOf(row.getRollNo()));
        ((TextView) convertView.findViewById(R.id.textView_studentName)).setText(row.getStudentName());
        ((TextView) convertView.findViewById(R.id.textView_marks)).setText(String.valueOf(ResultCalculator.roundToThousandths(row.getMark())));
        ((TextView) convertView.findViewById(R.id.textView_grade)).setText(row.getGrade());
        ((TextView) convertView.findViewById(R.id.textView_rank)).setText(String.valueOf(row.getRank()));
        return convertView;
    }
}
