package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;

/**
 * Rows of saved profile names, each with a delete button. A tap on the delete button reaches the
 * list's item click listener with the button as the view, so the listener tells the two apart by
 * the view id R.id.imageButton_delete.
 */
public class HeaderListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> names;

    public HeaderListAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_profile, viewGroup, false);
        ((TextView) itemView.findViewById(R.id.textView_profileName)).setText(names.get(position));
        itemView.findViewById(R.id.imageButton_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                ((ListView) viewGroup).performItemClick(clickedView, position, clickedView.getId());
            }
        });
        return itemView;
    }
}
