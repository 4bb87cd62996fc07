/*
 * Adapts a list of analysis entries to a ListView, one row per question showing the question
 * number and its incorrect, correct and unattempted counts. Rows appear in whatever order the list
 * already has, so any sorting must be done on the list before the adapter is built.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.SortAnswerResponseList;

import java.util.ArrayList;

public class AnalysisAdapter extends BaseAdapter {
    public ArrayList items;
    public Context context;
    public SortAnswerResponseList.AnswerResponseSortBy sortBy;

    public AnalysisAdapter(Context context, ArrayList items, SortAnswerResponseList.AnswerResponseSortBy sortBy) {
        this.context = context;
        this.items = items;
        this.sortBy = sortBy;
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are only stable while the list is unchanged.
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every element must be an AnalysisEntry, or this cast throws ClassCastException.
        AnalysisEntry entry = (AnalysisEntry) this.items.get(i);
        // A fresh row is inflated on each call with no parent; the recycled view argument is not
        // reused.
        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_exam_analysis_item, null);
        TextView queNoText = (TextView) inflate.findViewById(R.id.textView_queNo_analysis);
        TextView incorrectText = (TextView) inflate.findViewById(R.id.textView_incorrect_analysis);
        TextView correctText = (TextView) inflate.findViewById(R.id.textView_correct_analysis);
        TextView unattemptedText = (TextView) inflate.findViewById(R.id.textView_unattempted_analysis);
        // Concatenating with a string turns each value into text, so setText receives a String.
        queNoText.setText("" + entry.getQuestion());
        incorrectText.setText("" + entry.getIncorrect());
        correctText.setText("" + entry.getCorrect());
        unattemptedText.setText("" + entry.getUnattempted());
        return inflate;
    }
}
