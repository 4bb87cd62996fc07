/*
 * Supplies rows for a list view from a raw list of String arrays, one row per absentee. Each row
 * shows the entry's third element as the roll number and its fourth as the student name.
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

public class AbsenteesAdapter extends BaseAdapter {

    public Context context;
    /**
     * Each element must be a String array of length at least four, because getView casts it and
     * reads indexes 2 and 3.
     */
    public ArrayList absentees;

    public AbsenteesAdapter(Context context, ArrayList absentees) {
        this.context = context;
        this.absentees = absentees;
    }

    @Override
    public int getCount() {
        return absentees.size();
    }

    @Override
    public Object getItem(int position) {
        return absentees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String absentee[] = (String[]) absentees.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the passed convertView is overwritten rather
        // than reused, so each scroll builds fresh views.
        convertView = inflater.inflate(R.layout.listview_absentees_item, null);
        TextView text_rollNo = (TextView) convertView.findViewById(R.id.textView_rolNo_absent);
        TextView text_studentName = (TextView) convertView.findViewById(R.id.textView_studentName_absent);

        text_rollNo.setText(absentee[2]);
        text_studentName.setText(absentee[3]);
        return convertView;
    }
}
