/*
 * Builds the teacher rows from TeacherItem wrappers. getView fills each recycled row from the
 * Teacher, turning null names, roles and statuses into empty text, and shows the info button only
 * for the signed-in user. Row ids equal positions, and the button's click goes through the parent
 * ListView's performItemClick.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.more.models.Teacher;

import java.util.ArrayList;

/**
 * Rows of the organisation's teachers: initials, name, email, role and membership status. The
 * signed-in user's row has an info button; a tap on it reaches the list's item click listener with
 * the button as the view, so the screen can tell it from a tap on the row.
 */
public class TeacherListAdapter extends BaseAdapter {
    public ArrayList<TeacherItem> items;
    public Context context;

    public TeacherListAdapter(ArrayList<TeacherItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false);
        }
        TeacherItem item = items.get(position);
        Teacher teacher = item.teacher;
        // A null display name is treated as empty so the length check below is safe.
        String name = teacher.getDisplayName() == null ? "" : teacher.getDisplayName();
        ((TextView) row.findViewById(R.id.tv_teacher_initials)).setText(OmrEvaluatorUtils.getInitials(name.length() > 0 ? name : teacher.getEmailId()));
        ((TextView) row.findViewById(R.id.tv_teacher_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_teacher_email)).setText(teacher.getEmailId());
        ((TextView) row.findViewById(R.id.tv_teacher_role)).setText(teacher.getUserRole() == null ? "" : teacher.getUserRole().name());
        ((TextView) row.findViewById(R.id.tv_teacher_status)).setText(teacher.getMemberStatus() == null ? "" : teacher.getMemberStatus().name());
        ImageButton info = (ImageButton) row.findViewById(R.id.teacher_info);
        // Set on every bind, since a recycled row may come from the current user's row.
        info.setVisibility(item.isCurrentUser() ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, so it always carries this row's
        // position.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, getItemId(position));
            }
        });
        return row;
    }
}
