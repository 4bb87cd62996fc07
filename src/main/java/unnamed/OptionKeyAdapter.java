/*
 * Adapter that renders one list row per answer option key. Each row is inflated from a layout, and
 * an AnswerOptionGrid supplies the rows placed into that row's container. The grid is built from
 * the key, its matching option, the shared selection listener and the label profile. Rows are
 * indexed by position, and the option list is read one position ahead of the key list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.LabelProfile;

import java.util.ArrayList;

public class OptionKeyAdapter extends BaseAdapter {
    // Fields
    public Context context;
    public ArrayList<AnswerOptionKey> optionKeys;
    public ArrayList<AnswerOption> options;
    public AnswerOptionGrid.SelectionListener listener;
    public LabelProfile labelProfile;

    // Constructor
    public OptionKeyAdapter(Context context, ArrayList<AnswerOptionKey> optionKeys, ArrayList<AnswerOption> options, AnswerOptionGrid.SelectionListener listener, LabelProfile labelProfile) {
        this.context = context;
        this.optionKeys = optionKeys;
        this.options = options;
        this.listener = listener;
        this.labelProfile = labelProfile;
    }

    // Methods from BaseAdapter
    @Override
    public int getCount() {
        // The row count comes from the key list alone, so options must hold at least one more
        // entry than optionKeys, or the last rows throw IndexOutOfBoundsException.
        return optionKeys.size();
    }

    @Override
    public Object getItem(int i) {
        return optionKeys.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids follow position rather than item identity.
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, and the passed-in view is not reused.
        View insertPoint = inflater.inflate(R.layout.listview_option_key, null);
        LinearLayout linearLayoutMain;
        linearLayoutMain = (LinearLayout) insertPoint.findViewById(R.id.table_layout_option_key);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // Clears any children the inflated container declares, so that only grid rows appear in
        // it.
        linearLayoutMain.removeAllViews();

        // options is offset by one relative to the option keys
        AnswerOptionGrid grid = new AnswerOptionGrid(context, optionKeys.get(index), options.get(index + 1), listener, labelProfile);
        // For example, at index 0 the grid pairs optionKeys[0] with options[1]. Each row it
        // returns is added full width and wrap-content high.
        for (LinearLayout linearLayout : (ArrayList<LinearLayout>) grid.getRows()) {
            linearLayoutMain.addView(linearLayout, params);
        }

        return insertPoint;
    }
}
