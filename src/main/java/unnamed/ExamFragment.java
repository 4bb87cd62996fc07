/*
 * Lists saved exams in a ListView. allExams is reloaded from the TemplateRepository on each resume
 * and on an UPDATE_EXAM_LIST broadcast. updateList builds displayedExams from it using the search
 * text and sortOption, and the adapter, item clicks and multi-choice deletion all index that list
 * by position. The receiver is registered in onResume and unregistered in onPause, so broadcasts
 * reload the list only while it is visible. Deleting queues server actions for synced exams,
 * removes the exams locally, then reloads.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamAction;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ExamDetailActivity;
import com.alveto.omrevaluator.exams.archived.ArchiveExamsActivity;
import com.alveto.omrevaluator.templateui.createtemplate.SetTemplateActivity;
import com.alveto.omrevaluator.util.DataModels.ExamSortBy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The exam tab of the home screen: the saved exams, sorted and searched; opens one, starts a new
 * one, opens the archive and deletes the selected ones. Reloads on "UPDATE_EXAM_LIST".
 */
public class ExamFragment extends Fragment {
    public ListView listView;
    public EditText searchField;
    public View appliedFilterLayout;
    public TextView activeFilterText;
    public View emptyLayout;
    public ExamListAdapter adapter;
    /**
     * Everything from the repository; never shown directly, only through displayedExams.
     */
    public ArrayList<TemplateDataJsonModel> allExams = new ArrayList<>();
    /**
     * The filtered and sorted copy. List positions refer to this list, so it is replaced and then
     * notifyDataSetChanged is called.
     */
    public ArrayList<TemplateDataJsonModel> displayedExams = new ArrayList<>();
    /**
     * null means no sort was chosen: date, newest first, with the filter bar hidden.
     */
    public ExamSortOption sortOption;
    /**
     * Kept so onPause can close a contextual bar that is still open.
     */
    public ActionMode actionMode;

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A full reload from the repository, not just a re-filter, because the stored exams
            // themselves may have changed.
            loadExams();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        listView = view.findViewById(R.id.listView_exams);
        searchField = view.findViewById(R.id.editText_search_exam);
        appliedFilterLayout = view.findViewById(R.id.layout_applied_filter);
        activeFilterText = view.findViewById(R.id.text_view_active_filter);
        emptyLayout = view.findViewById(R.id.layout_empty_exam_list);
        adapter = new ExamListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ExamDetailActivity.class);
                // The position indexes displayedExams, the same list the adapter draws, so a
                // search or a sort still opens the tapped exam.
                intent.putExtra("EXAM_ID", displayedExams.get(position).getExamId());
                startActivity(intent);
            }
        });
        setupMultiChoice();

        view.findViewById(R.id.button_new_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetTemplateActivity.class));
            }
        });
        view.findViewById(R.id.button_archived_exams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ArchiveExamsActivity.class));
            }
        });
        view.findViewById(R.id.imageButton_sort_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current sortOption, which is null when none has been
                // chosen.
                new FilterDialog(getActivity(), sortOption, new FilterCallback() {
                    @Override
                    public void onFilterApplied(Object filter) {
                        // Only an ExamSortOption replaces the sort; any other result leaves the
                        // list as it is.
                        if (filter instanceof ExamSortOption) {
                            sortOption = (ExamSortOption) filter;
                            updateList();
                        }
                    }
                }).show();
            }
        });
        view.findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the sort; the search text stays applied.
                sortOption = null;
                updateList();
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again from allExams, so deleting characters brings excluded
                // exams back.
                updateList();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading before registering picks up changes made while paused, when broadcasts were
        // not received.
        loadExams();
        // Not exported, so other apps cannot trigger a reload. This registration is paired with
        // the unregister in onPause.
        requireContext().registerReceiver(updateReceiver, new IntentFilter("UPDATE_EXAM_LIST"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on every pause mirrors the register in each onResume.
        requireContext().unregisterReceiver(updateReceiver);
        if (actionMode != null) {
            // Closes the selection bar so it does not outlive the screen. onDestroyActionMode also
            // clears the field.
            actionMode.finish();
            actionMode = null;
        }
    }

    public void loadExams() {
        // Replaces the whole list with what the repository holds now.
        allExams = TemplateRepository.getInstance(getContext()).getTemplatesJson();
        updateList();
    }

    /**
     * Applies the search text and the sort (newest first when none is chosen) to the loaded exams.
     */
    public void updateList() {
        // The query is trimmed and lowercased once, and contains lowercases each field. So " Math"
        // matches a name "Mathematics" or a class "math 2".
        String query = searchField.getText().toString().trim().toLowerCase();
        displayedExams = new ArrayList<>();
        for (TemplateDataJsonModel model : allExams) {
            if (query.isEmpty() || contains(model.getName(), query) || contains(model.getClassName(), query)) {
                displayedExams.add(model);
            }
        }
        // Defaults used when no option is set: date, descending.
        ExamSortBy sortBy = ExamSortBy.DATE;
        boolean ascending = false;
        if (sortOption != null) {
            // An option without sortBy sorts by date but still uses its ascending flag.
            if (sortOption.sortBy != null) {
                sortBy = sortOption.sortBy;
            }
            ascending = sortOption.ascending;
            appliedFilterLayout.setVisibility(View.VISIBLE);
            // The label is the field's string, " - ", then the direction's string. Class is used
            // for any sortBy other than DATE and NAME.
            activeFilterText.setText(getString(sortBy == ExamSortBy.DATE ? R.string.date
                    : sortBy == ExamSortBy.NAME ? R.string.name : R.string.lbl_class)
                    + " - " + getString(ascending ? R.string.ascending : R.string.descending));
        } else {
            appliedFilterLayout.setVisibility(View.GONE);
        }
        // Sorting after filtering sorts only the exams that will be shown.
        sortExams(displayedExams, sortBy, ascending);
        // The empty layout also appears when exams exist but the search excludes them all.
        emptyLayout.setVisibility(displayedExams.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String value, String query) {
        // A null field never matches a non-empty query.
        return value != null && value.toLowerCase().contains(query);
    }

    /**
     * Sorts the given list in place; static, so it uses only its arguments.
     */
    public static void sortExams(ArrayList<TemplateDataJsonModel> exams, final ExamSortBy sortBy, boolean ascending) {
        Comparator<TemplateDataJsonModel> comparator = new Comparator<TemplateDataJsonModel>() {
            @Override
            public int compare(TemplateDataJsonModel a, TemplateDataJsonModel b) {
                switch (sortBy) {
                    case NAME:
                        return compareText(a.getName(), b.getName());
                    case CLASS:
                        return compareText(a.getClassName(), b.getClassName());
                    default:
                        // Dates are compared as parsed milliseconds; DATE and any other value land
                        // here.
                        return Long.compare(toTime(a.getExamDate()), toTime(b.getExamDate()));
                }
            }
        };
        // Descending uses reverseOrder. For names "b", "A", "c", ascending gives A, b, c and
        // descending gives c, b, A.
        Collections.sort(exams, ascending ? comparator : Collections.reverseOrder(comparator));
    }

    private static int compareText(String a, String b) {
        // A null is treated as empty text, so it sorts first when ascending.
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    private static long toTime(String examDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(examDate);
            return date.getTime();
        } catch (Exception e) {
            // A null or unparsable date becomes 0, the oldest value, so it lands last in the
            // default newest-first order.
            return 0;
        }
    }

    private void setupMultiChoice() {
        // In modal mode a long press starts the action mode, and the ListView tracks which rows
        // are checked.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.contextual_menu_exam, menu);
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false: the menu is left as inflated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.item_delete) {
                    // Keys are positions in displayedExams; rows unchecked again keep a false
                    // value and are skipped below.
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    ArrayList<TemplateDataJsonModel> selected = new ArrayList<>();
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            selected.add(displayedExams.get(checked.keyAt(i)));
                        }
                    }
                    // The selection is gathered before mode.finish(), because ending the mode
                    // clears the checked rows.
                    confirmDelete(selected);
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Shows the running count, for example "3 Selected".
                mode.setTitle(listView.getCheckedItemCount() + " Selected");
            }
        });
    }

    /**
     * Deletes the exams with their results and sheet images; a synced exam's deletion is queued
     * for the server first.
     */
    public void confirmDelete(final ArrayList<TemplateDataJsonModel> selected) {
        // Only the positive button runs this callback; the cancel button just closes the dialog.
        DialogHelper.showDialog(getActivity(), new ActionCallback() {
            @Override
            public void onAction(Object data) {
                ArrayList<ExamAction> actions = new ArrayList<>();
                for (TemplateDataJsonModel model : selected) {
                    // Only exams with a cloud id get a server action; local-only exams are just
                    // deleted on the device.
                    if (model.getCloudId() != null) {
                        actions.add(new ExamAction(model.getCloudId(), false, true));
                    }
                }
                if (!actions.isEmpty()) {
                    // One batched call for all synced exams, made before any local deletion.
                    OmrEvaluatorUtils.sendExamActions(getContext(), actions);
                }
                for (TemplateDataJsonModel model : selected) {
                    // Each exam is removed by its id, one at a time.
                    ExamDeleter.deleteExam(getContext(), model.getExamId());
                }
                // Reloading drops the deleted exams and applies the current search and sort again.
                loadExams();
            }
        }, R.string.delete_exam, R.string.msg_delete_exam, R.string.delete, R.string.cancel, 0, R.drawable.icon_delete);
    }

    public class ExamListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayedExams.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedExams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the list is filtered or sorted
            // again.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false);
            }
            // Reads displayedExams, the same list getCount counts.
            TemplateDataJsonModel model = displayedExams.get(position);
            ((TextView) convertView.findViewById(R.id.textView_exam_name)).setText(model.getName());
            ((TextView) convertView.findViewById(R.id.textView_class_name)).setText(model.getClassName());
            ((TextView) convertView.findViewById(R.id.textView_exam_date)).setText(model.getExamDate());
            return convertView;
        }
    }
}
