package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;

/**
 * Spinner entries of a section's marks: the first entry (Constants.HEADER) opens the dialog that
 * adds a mark, the others are the marks.
 */
public class MarkListAdapter extends ArrayAdapter<String> {

    public MarkListAdapter(Context context, ArrayList<String> marks) {
        super(context, R.layout.spinner_item, marks);
    }
}
