/*
 * Each row is bound to an AttendanceListModel held by reference. setStatus changes that model in
 * place, so the caller's list already holds each tap. It then passes the roll number and new
 * status to the listener and refreshes the list to recolour the buttons. Saving the change is left
 * to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.models.AttendanceListModel;

import java.util.ArrayList;

/**
 * The roll call of one session: each student with buttons to mark present or absent. A tap changes
 * the row's status and tells the listener; nothing is stored here.
 */
public class AttendanceListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AttendanceListModel> listModels;
    private final StatusChangeListener listener;

    public AttendanceListAdapter(Context context, ArrayList<AttendanceListModel> listModels, StatusChangeListener listener) {
        this.context = context;
        this.listModels = listModels;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listModels.size();
    }

    @Override
    public Object getItem(int position) {
        return listModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance, parent, false);
        }
        final AttendanceListModel model = listModels.get(position);
        ((TextView) convertView.findViewById(R.id.textView_student_name)).setText(model.studentName);
        ((TextView) convertView.findViewById(R.id.textView_roll_number)).setText(String.valueOf(model.rollNumber));
        Button present = convertView.findViewById(R.id.button_present);
        Button absent = convertView.findViewById(R.id.button_absent);
        // Each button takes its own colour only when the row has that status, so an unmarked row
        // shows both buttons in the unmarked colour.
        present.setBackgroundResource(model.status == AttendanceDataModel.Status.PRESENT ? R.color.attendance_present : R.color.attendance_unmarked);
        absent.setBackgroundResource(model.status == AttendanceDataModel.Status.ABSENT ? R.color.attendance_absent : R.color.attendance_unmarked);
        // Click listeners are set again on each bind, so a recycled row's buttons act on the model
        // now at this position, not the one it showed before.
        present.setOnClickListener(v -> setStatus(model, AttendanceDataModel.Status.PRESENT));
        absent.setOnClickListener(v -> setStatus(model, AttendanceDataModel.Status.ABSENT));
        return convertView;
    }

    private void setStatus(AttendanceListModel model, AttendanceDataModel.Status status) {
        // Tapping the status a row already has changes nothing.
        if (model.status == status) {
            return;
        }
        model.status = status;
        // The listener gets the roll number, not the position, to identify the student.
        listener.onStatusChanged(model.rollNumber, status);
        // Refreshing repaints the row so that the tapped button takes its status colour and the
        // other goes back to unmarked.
        notifyDataSetChanged();
    }
}
