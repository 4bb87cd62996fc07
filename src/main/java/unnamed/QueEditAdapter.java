/*
 * Fills EditTemplateActivity's list from an ArrayList of QueEditDataModel items, choosing one of
 * two row layouts by each item's ViewType. getItemViewType and getViewTypeCount keep the two
 * layouts in separate recycling pools, which lets getView reuse a view without checking which
 * layout it has.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.QueEditDataModel;

import java.util.ArrayList;

/**
 * The rows of EditTemplateActivity: a heading row (subject and section name) for each LABEL item
 * and a row with the question label, marks, negative marks and partial flag for each QUESTION item.
 */
public class QueEditAdapter extends BaseAdapter {
    public Context context;
    public ArrayList items;

    public QueEditAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the ViewType ordinal, so that enum must keep its values at
        // ordinals 0 and 1; a third value would need this count raised.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((QueEditDataModel) items.get(position)).getType().ordinal();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        QueEditDataModel item = (QueEditDataModel) items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item.getType() == QueEditDataModel.ViewType.LABEL) {
            // ListView only passes back a view of the same type, so a recycled view here already
            // has the label layout.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_que_edit_label, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.textView_subjectName)).setText(item.getText());
            ((TextView) view.findViewById(R.id.textView_sectionName)).setText(item.getName());
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_que_edit_question, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.textView_queNo)).setText(item.getTag());
            ((TextView) view.findViewById(R.id.textView_correctMarks)).setText("+" + item.getX());
            ((TextView) view.findViewById(R.id.textView_incorrectMarks)).setText("" + item.getY());
            ((TextView) view.findViewById(R.id.textView_partial)).setText(item.isEditable() ? R.string.partial : R.string.no_partial);
        }
        return view;
    }
}
