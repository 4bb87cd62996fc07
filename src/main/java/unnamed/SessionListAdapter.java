/*
 * Binds each AttendanceSessionDataModel in an untyped list to an item_attendance_session view,
 * with the position as item id. Selection lives in a SparseBooleanArray keyed by position.
 * toggleSelection flips one entry, clearSelection empties the array and redraws, and getView
 * colours each row by whether its position is set. Because keys are positions rather than
 * sessions, a change in list order changes which sessions count as selected.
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
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;

import java.util.ArrayList;

/**
 * Rows of the session list: class, date, description and sharing, with the positions checked in
 * multi-select kept here for the delete action.
 */
public class SessionListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list; getView casts each element to AttendanceSessionDataModel.
     */
    private final ArrayList sessions;
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public SessionListAdapter(Context context, ArrayList sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live array, so callers see later toggles and clears.
     */
    public SparseBooleanArray getCheckedPositions() {
        return checkedPositions;
    }

    /**
     * Unlike clearSelection this does not call notifyDataSetChanged, so the caller must refresh
     * the list before the new colour shows.
     */
    public void toggleSelection(int position) {
        // Only true entries are stored; unselecting deletes the key, so size() counts the selected
        // rows. Toggling position 2 twice, for example, leaves the array empty.
        if (checkedPositions.get(position)) {
            checkedPositions.delete(position);
        } else {
            checkedPositions.put(position, true);
        }
    }

    public void clearSelection() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_session, parent, false);
        }
        AttendanceSessionDataModel session = (AttendanceSessionDataModel) sessions.get(position);
        ((TextView) convertView.findViewById(R.id.textView_session_class)).setText(session.getClassName());
        ((TextView) convertView.findViewById(R.id.textView_session_date)).setText(OmrEvaluatorUtils.formatDateForDisplay(session.getSessionDate()));
        TextView description = convertView.findViewById(R.id.textView_session_description);
        // Null and empty descriptions both hide the line, and a recycled view gets its visibility
        // set either way.
        if (session.getDescription() != null && !session.getDescription().isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(session.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }
        int sharedText;
        switch (session.getSharedType()) {
            case PUBLIC:
                sharedText = R.string.public_;
                break;
            case SHARED:
                sharedText = R.string.shared;
                break;
            // Any type other than PUBLIC or SHARED shows as private.
            default:
                sharedText = R.string.private_;
        }
        ((TextView) convertView.findViewById(R.id.textView_session_shared)).setText(sharedText);
        // The background is set on every row, so a recycled view does not keep another row's
        // highlight.
        convertView.setBackgroundResource(checkedPositions.get(position) ? R.color.session_selected : android.R.color.transparent);
        return convertView;
    }
}
