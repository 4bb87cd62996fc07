/*
 * Binds each ArchivedExamItem to a row showing its name, class, exam date, archive date, attendee
 * and question counts, a storage icon, a progress bar and a status line. Row selection lives in
 * checkedItems, keyed by list position. getView reads it on every bind, so a row's background
 * shows whatever the map held at the last refresh. toggleSelection only edits the map, so the
 * caller must call notifyDataSetChanged afterwards to repaint. clearSelections resets the map and
 * refreshes the list itself.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;

/**
 * Rows of the archived exam list, with the rows checked in the list's selection mode. Positions
 * are those of the exam list (without the list header).
 */
public class ArchivedExamAdapter extends BaseAdapter {
    public ArrayList<ArchivedExamItem> exams;
    public Context context;
    /**
     * Holds only true entries, because toggleSelection deletes a position instead of storing
     * false, so size() equals the number of checked rows.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();

    public ArchivedExamAdapter(ArrayList<ArchivedExamItem> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an exam's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every view below is set on each bind, so a reused row keeps
        // nothing from the exam it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_archived_exam, parent, false);
        }
        ArchivedExamItem item = exams.get(position);
        ((TextView) convertView.findViewById(R.id.textView_examName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.textView_className)).setText(item.getClassName());
        ((TextView) convertView.findViewById(R.id.textView_examDate)).setText(item.getExamDate());
        ((TextView) convertView.findViewById(R.id.textView_archivedOn)).setText(context.getString(R.string.archived_on) + " " + item.getArchivedOn());
        ((TextView) convertView.findViewById(R.id.textView_attendees)).setText(context.getString(R.string.attendees) + " " + item.getAttendees()
                + "  " + context.getString(R.string.questions) + " " + item.getNoOfQue());
        ((ImageView) convertView.findViewById(R.id.imageView_storage)).setImageResource(item.isCloudSynced() ? R.drawable.ic_cloud_done : R.drawable.ic_phone_storage);

        // A running upload or delete shows its progress; a queued delete without progress yet shows
        // the waiting state.
        TextView statusView = (TextView) convertView.findViewById(R.id.textView_status);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_archive);
        // Only progress from 1 to 95 shows the bar. For example, 40 shows it, while 0 (nothing
        // running) or 100 hides it.
        boolean inProgress = item.getProgress() > 0 && item.getProgress() <= 95;
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        progressBar.setProgress(item.getProgress());
        // A pending delete outranks the sync wait: an unsynced, cloud-enabled row that is also
        // pending delete shows only the pending text.
        if (item.isPendingDelete()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.pending_delete);
        } else if (!item.isCloudSynced() && item.isCloudEnabled()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.waiting_cloud_sync);
        } else {
            statusView.setVisibility(View.GONE);
        }
        convertView.setBackgroundResource(checkedItems.get(position) ? R.color.colorSelected : android.R.color.transparent);
        return convertView;
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    /**
     * Does not refresh the list; without a following notifyDataSetChanged the row's background
     * stays as it was.
     */
    public void toggleSelection(int position) {
        if (checkedItems.get(position)) {
            checkedItems.delete(position);
        } else {
            checkedItems.put(position, true);
        }
    }

    public void clearSelections() {
        // Replaces the map instead of clearing it, so a map obtained earlier from getCheckedItems
        // still holds the old selection.
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
