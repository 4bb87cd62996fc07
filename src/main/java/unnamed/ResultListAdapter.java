/*
 * Adapts a list of ResultRow to list_item_result views, one per position, with the position
 * doubling as item id. For each row it binds, getView asks ClassRepository whether the exam's
 * class holds a student with that roll number. The answer sets both the view id and whether the
 * add-student text shows, so a click handler can tell rows by view id alone.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;

import java.util.ArrayList;

/**
 * The result list of an exam: roll number, student name, marks, grade and rank per row. A row
 * whose roll number has no student in the exam's class offers to add him; its view gets the id
 * button_bt_addmark, which the list's click handler checks.
 */
public class ResultListAdapter extends BaseAdapter {
    public Context context;
    public ExamId examId;
    public ArrayList<ResultRow> results;

    public ResultListAdapter(Context context, ExamId examId, ArrayList<ResultRow> results) {
        this.context = context;
        this.examId = examId;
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
        // Recycled views come back with the previous row's state, so every field below, including
        // the view id and the add-student visibility, is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_result, parent, false);
        }
        ResultRow row = results.get(position);
        // One repository lookup per bind; its result drives both the id and the hint visibility
        // below.
        boolean inClass = ClassRepository.getInstance(context).getStudent(row.getRollNo(), examId.getClassName()) != null;
        // NO_ID resets a recycled view that earlier belonged to a row with no student in the
        // class.
        convertView.setId(inClass ? View.NO_ID : R.id.button_bt_addmark);
        ((TextView) convertView.findViewById(R.id.textView_rollNo)).setText(String.valueOf(row.getRollNo()));
        ((TextView) convertView.findViewById(R.id.textView_studentName)).setText(row.getStudentName());
        ((TextView) convertView.findViewById(R.id.textView_marks)).setText(String.valueOf(ResultCalculator.roundToThousandths(row.getMark())));
        ((TextView) convertView.findViewById(R.id.textView_grade)).setText(row.getGrade());
        ((TextView) convertView.findViewById(R.id.textView_rank)).setText(String.valueOf(row.getRank()));
        convertView.findViewById(R.id.textView_add_student).setVisibility(inClass ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
