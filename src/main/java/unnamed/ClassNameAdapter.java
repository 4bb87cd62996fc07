package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Class names for a drop-down or an auto-complete field.
 */
public class ClassNameAdapter extends ArrayAdapter<String> {
    public ClassNameAdapter(Context context, List<String> classNames) {
        super(context, android.R.layout.simple_dropdown_item_1line, classNames);
    }
}
