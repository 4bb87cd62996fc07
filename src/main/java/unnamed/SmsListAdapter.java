/*
 * Adapts a list of SMS entries to a ListView, one row per entry showing the phone number and
 * message. Each row's share button forwards its click to the ListView as an item click, so the
 * list's item-click listener handles sharing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.exams.sms.SmsListDataModel;

import java.util.ArrayList;

public class SmsListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<SmsListDataModel> items;

    public SmsListAdapter(Context context, ArrayList<SmsListDataModel> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        SmsListDataModel smsListDataModel = this.items.get(position);
        View itemView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_sms_item, (ViewGroup) null);
        TextView phoneNoView = (TextView) itemView.findViewById(R.id.textView_phoneNo);
        TextView messageView = (TextView) itemView.findViewById(R.id.textView_message);
        // An empty phone number shows "---" in the default colour; otherwise the number is orange
        // once the SMS is sent and grey before that.
        if (!smsListDataModel.getPhoneNo().equals("")) {
            if (smsListDataModel.isSmsSent()) {
                phoneNoView.setTextColor(this.context.getResources().getColor(R.color.colorOrange));
            } else {
                phoneNoView.setTextColor(this.context.getResources().getColor(R.color.colorGrey));
            }
            phoneNoView.setText(smsListDataModel.getPhoneNo());
        } else {
            phoneNoView.setText("---");
        }
        messageView.setText(smsListDataModel.getMessage());
        itemView.findViewById(R.id.imageButton_shareSms).setOnClickListener(new View.OnClickListener() {
            // The parent must be a ListView or the cast fails; the button's view id goes into the
            // id argument instead of the position-based getItemId value.
            @Override // android.view.View.OnClickListener
            public final void onClick(View clickedView) {
                ((ListView) viewGroup).performItemClick(clickedView, position, clickedView.getId());
            }
        });
        return itemView;
    }
}
