/*
 * Spinner adapter that shows a list of strings, inflating a fresh row layout on every getView and
 * getDropDownView call. Drop-down rows get 15 dp padding on every side, and the entry equal to
 * Constants.HIGHLIGHTED_ITEM is colored with the primary color.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;

public class LabelSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    public Context context;
    /**
     * Raw list whose elements are cast to String on display, so any other element type throws
     * ClassCastException.
     */
    public ArrayList items;

    public LabelSpinnerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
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
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = (String) items.get(position);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a new row; with a null parent the
        // root's layout params from the XML are not applied.
        View rowview = inflater.inflate(R.layout.listvew_spinner_item, null);
        TextView textView = (TextView) rowview.findViewById(R.id.textView_spinner_item);

        textView.setText(text);

        return rowview;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowview = inflater.inflate(R.layout.listvew_spinner_item, null);
        TextView textView = (TextView) rowview.findViewById(R.id.textView_spinner_item);
        textView.setText(((String) items.get(position)));
        textView.setPadding(
                OmrEvaluatorUtils.dpToPx(15, context), OmrEvaluatorUtils.dpToPx(15, context), OmrEvaluatorUtils.dpToPx(15, context), OmrEvaluatorUtils.dpToPx(15, context)
        );
        // Rows are inflated fresh each time, so a row that is not highlighted never keeps the
        // primary color from an earlier item.
        if (((String) items.get(position)).equals(Constants.HIGHLIGHTED_ITEM)) {
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimary, null));
        }
        return rowview;
    }
}
