/*
 * Shows the user's archived exams in a list, with a header that holds a class filter spinner and a
 * sort indicator. Each load fills allExams either from the local template repository alone or,
 * when a purchase is active, from the user's Firestore document followed by the local entries.
 * updateList then narrows allExams by class into displayedExams, sorts that list and rebuilds the
 * adapter. A broadcast receiver, registered only between onResume and onPause, applies sync and
 * delete progress to matching items. Deleting flags items and records their ids as pending before
 * starting ArchiveSyncService, and an item leaves the list only when its delete progress passes
 * 95.
 */
package com.alveto.omrevaluator.exams.archived;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.ArchiveSyncService;
import com.alveto.omrevaluator.database.ArchivedLocalDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ArchivedResult.ArchivedPendingDelete;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.util.DataModels.ExamSortBy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActionCallback;
import unnamed.ArchivedExamAdapter;
import unnamed.ArchivedExamItem;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.ExamCopyDialog;
import unnamed.ExamSortOption;
import unnamed.ExamSorter;
import unnamed.FilterCallback;
import unnamed.FilterDialog;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import com.google.firebase.auth.FirebaseUser;

public class ArchiveExamsActivity extends BaseActivity {
    /**
     * Reference to this activity, used wherever a Context is needed, including inside anonymous
     * listeners.
     */
    public ArchiveExamsActivity context = this;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ArchivedExamAdapter adapter;
    public ActionMode actionMode = null;
    /**
     * The rows the adapter shows. When the class filter is All, this is the same list object as
     * allExams, not a copy.
     */
    public ArrayList<ArchivedExamItem> displayedExams = new ArrayList<>();
    public ExamSortOption sortOption;
    /**
     * Name of the selected class, matched exactly against item class names. "All", in any letter
     * case, turns filtering off.
     */
    public String classFilter = "All";
    public Spinner classSpinner;
    public ArrayList<String> classNames ;
    public ArrayAdapter<String> classAdapter;
    public ArrayList<ArchivedExamItem> allExams = new ArrayList<>();
    public ViewGroup headerView;
    /**
     * Holds the result of OmrEvaluatorUtils.hasActivePurchase, rechecked on every updateList, and
     * decides whether loadExams reads from the cloud or only from local storage.
     */
    public boolean cloudEnabled = false;
    public BroadcastReceiver updateReceiver;
    private void registerUpdateReceiver() {

        // Each broadcast carries file_id, type and progress, and the item is looked up by template
        // id in allExams; if nothing matches, nothing changes. For a DELETE at progress 96 the
        // item is removed, while at 40 it stays, flagged pending with progress 40. For any other
        // type, 96 marks the item synced, and a value below that marks it unsynced and stores the
        // progress.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String fileName = intent.getStringExtra("file_id");
                String type = intent.getStringExtra("type");
                int progress = intent.getIntExtra("progress", 0);
                ArchivedExamItem _temp = null;


                for (ArchivedExamItem item : allExams) {
                    if (fileName.equals(item.getTemplateId())) {
                        _temp = item;
                        break;
                    }
                }
                if (_temp != null) {
                    if ("DELETE".equals(type)) {

                        if (progress > 95) {
                            allExams.remove(_temp);
                        }else {
                            _temp.setPendingDelete(true);
                            _temp.setProgress(progress);
                        }
                    } else {
                        if (progress > 95) {
                            _temp.setSynced(true);
                        } else {
                            _temp.setSynced(false);
                            _temp.setProgress(progress);
                        }
                    }
                    refreshExams(ArchiveExamsActivity.this);
                }
            }
        };
    }

    private void updateList() {

        // Stores the size of the full archive, not the filtered count, under ARCHIVE_COUNT on
        // every refresh.
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefs.edit().putInt("ARCHIVE_COUNT", allExams.size()).commit();
        cloudEnabled = OmrEvaluatorUtils.hasActivePurchase(context);

        if (allExams != null) {
            filterByClass();
        }else {
            displayedExams = new ArrayList<>();
        }
        if (displayedExams != null) {
            applySortAndFilter();
            adapter = new ArchivedExamAdapter(displayedExams, context);
            listView.setAdapter(adapter);
        }

    }

    private void applySortAndFilter() {
        // With no sort option chosen, the list is sorted by date, descending, and the
        // applied-filter strip is hidden.
        boolean ascending = false;
        ExamSortBy sortBy = ExamSortBy.DATE;
        if(sortOption != null) {
            ascending = sortOption.ascending;
            sortBy = sortOption.sortBy;
            // The indicator reads field then direction, for example the localized form of "Name -
            // Ascending". Any sort field other than DATE or NAME shows the class label.
            headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_active_filter))
                    .setText((sortOption.sortBy == ExamSortBy.DATE ?
                            getResources().getString(R.string.date)
                            : (sortOption.sortBy == ExamSortBy.NAME) ?
                            getResources().getString(R.string.name) :
                            getResources().getString(R.string.lbl_class))
                            + " - "
                            + (sortOption.ascending ?
                            getResources().getString(R.string.ascending) :
                            getResources().getString(R.string.descending)));
        }else {
            headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
        }
        // Sorting happens in place, so under the All filter it also reorders allExams.
        new ExamSorter().sort(sortBy, displayedExams, ascending);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_exam);
        setupToolbar();
        setupListView();
        setupMultiChoice();
        setupButtons();
        setupSpinnerListener();
        registerUpdateReceiver();
        cloudEnabled = OmrEvaluatorUtils.hasActivePurchase(context);

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_archived_exams);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateList runs first, so the current contents show at once with the active filter and
        // sort. loadExams then reloads and refreshes again when its data is ready.
        updateList();
        loadExams();
        // Registered here and unregistered in onPause, so progress broadcasts sent while the
        // screen is hidden are not received; the next loadExams is what brings the items up to
        // date.
        this.registerReceiver(updateReceiver,new IntentFilter ("UPDATE_ARCHIVE_EXAM_LIST"), 4);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterReceiver(updateReceiver);
        // Leaving the screen ends any multi-select mode and shows the header again that
        // onCreateActionMode hid.
        if(actionMode!=null){
            actionMode.finish();
            actionMode = null;
        }
        headerView.findViewById(R.id.layout_header_archive).setVisibility(View.VISIBLE);
    }

    public final void setupListView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getIntArray(R.array.swipeRefreshColors));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadExams(ArchiveExamsActivity.this);
            }
        });

        listView = (ListView) findViewById(R.id.listView_template);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Taps on the header row are ignored. The row index subtracts one because
                // setupListView adds exactly one header view.
                if (pos < listView.getHeaderViewsCount()) {
                    return;
                }
                view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                // positions are offset by the list header
                ArchivedExamItem _temp = displayedExams.get(pos - 1);
                // The item's name, class and date are packed into an ExamId for the result screen.
                openResult(ArchiveExamsActivity.this, _temp.getTemplateId(), new ExamId(_temp.getName(), _temp.getClassName(), _temp.getExamDate()), _temp.isCloudSynced());
            }
        });

        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_archive_exams, null);
        listView.addHeaderView(headerView);
        classSpinner = (Spinner)headerView.findViewById(R.id.spinner_class);
    }

    /**
     * These static helpers only forward to instance fields and methods, so anonymous listeners can
     * reach them through the activity.
     */
    public static ExamSortOption setSortOption(ArchiveExamsActivity UIGlue, ExamSortOption sortOption) {
        UIGlue.sortOption = sortOption;
        return UIGlue.sortOption;
    }

    public static String setClassFilter(ArchiveExamsActivity UIGlue, String classFilter) {
        UIGlue.classFilter = classFilter;
        return UIGlue.classFilter;
    }

    public static ExamSortOption getSortOption(ArchiveExamsActivity UIGlue) {
        return UIGlue.sortOption;
    }

    public static boolean isArchiveWithinDays(ArchiveExamsActivity UIGlue, String archivedOn, int maxDays) {
        return UIGlue.isWithinDays(archivedOn, maxDays);
    }

    // True while today is not past the given date (yyyy-MM-dd) plus maxDays; false if unparsable
    public final boolean isWithinDays(String archivedOn, int maxDays) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date archiveDate = sdf.parse(archivedOn);
            Calendar c = Calendar.getInstance();
            c.setTime(archiveDate);
            c.add(Calendar.DATE, maxDays);
            archiveDate = c.getTime();
            // The cutoff is the start of the day that falls maxDays after archivedOn, in the
            // default time zone. An entry archived 10 days ago, checked with maxDays 365, is still
            // within range. On day 365 itself the current time is already past the cutoff, so the
            // result is false. A null or malformed date also gives false.
            return new Date().after(archiveDate) ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void loadExams() {
        // The refresh spinner stays on until loading finishes; on the cloud path it is turned off
        // inside the asynchronous completion callback.
        swipeRefreshLayout.setRefreshing(true);
        if (cloudEnabled ) {
            fetchFromCloud();
        } else {
            // Local path: rebuild allExams from the repository, then flag each item whose template
            // id is in the pending-delete list, so a deletion that was started earlier still shows
            // as in progress.
            allExams = new ArrayList<>();
            ArrayList<ArchivedLocalDataModel> localData = TemplateRepository.getInstance(context).getArchiveLocalDataModels();
            addArchivedItems(allExams, localData, false);
            ArrayList<String> pendingDeletes = ArchivedPendingDelete.getPendingArchiveIds(context);
            if(pendingDeletes!=null && pendingDeletes.size()>0){
                for (ArchivedExamItem item : allExams) {
                    if(pendingDeletes.indexOf(item.getTemplateId())>-1){
                        item.setPendingDelete(true);
                    }
                }
            }
            swipeRefreshLayout.setRefreshing(false);
            // Class choices are rebuilt from the reloaded items; if the current filter's class is
            // gone, the spinner points at All.
            updateClassSpinner();
            updateList();
        }
    }

    public final void fetchFromCloud() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Reads the one document keyed by the signed-in user's uid in the ArchivedExams
        // collection; each field value in that document is one archived exam.
        db.collection("ArchivedExams").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // allExams is replaced before the task result is checked, so a failed or missing
                // cloud read still ends with the local entries added below.
                allExams = new ArrayList<>();
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Collection<Object> allCloud = document.getData().values();
                        ArrayList<ArchivedLocalDataModel> modelCloudData = new ArrayList<>();
                        for (Object o : allCloud) {
                            // Converting the field value to JSON and back maps Firestore's untyped
                            // map onto ArchivedLocalDataModel.
                            ArchivedLocalDataModel model = new Gson().fromJson(new Gson().toJson(o), ArchivedLocalDataModel.class);
                            // Cloud entries older than 365 days are not shown; they are queued for
                            // deletion instead.
                            if(isArchiveWithinDays(ArchiveExamsActivity.this, model.getArchivedOn(), 365)) {
                                modelCloudData.add(model);
                            } else {
                                ArchivedPendingDelete.addArchiveId(context, model.getTemplateId());
                            }
                        }
                        ArrayList<String> _pending = ArchivedPendingDelete.getPendingArchiveIds(context);
                        if(_pending!=null && _pending.size()>0){
                           // Any pending deletion, whether added just now or earlier, starts the
                           // sync service, which reports back through the broadcast receiver.
                           ArchiveSyncService.startSync(context);
                        }

                        addArchivedItemsTo(ArchiveExamsActivity.this,allExams, modelCloudData, true);

                    }
                }
                ArrayList<ArchivedLocalDataModel> localData = TemplateRepository.getInstance(context).getArchiveLocalDataModels();
                // Local entries are appended after the cloud ones with the cloud flag set to
                // false; nothing checks for an exam that is present in both.
                addArchivedItemsTo(ArchiveExamsActivity.this,allExams, localData, false);
                ArrayList<String> pendingDeletes = ArchivedPendingDelete.getPendingArchiveIds(context);
                if(pendingDeletes!=null && pendingDeletes.size()>0){
                    for (ArchivedExamItem item : allExams) {
                        if(pendingDeletes.indexOf(item.getTemplateId())>-1){
                            item.setPendingDelete(true);
                        }
                    }
                }


                swipeRefreshLayout.setRefreshing(false);
                refreshClassSpinner(ArchiveExamsActivity.this);
                refreshExams(ArchiveExamsActivity.this);
            }
        });
    }

    public final void addArchivedItems(ArrayList<ArchivedExamItem> allData, ArrayList<ArchivedLocalDataModel> modelData, boolean cloud) {
        // Null or empty input leaves allData unchanged.
        if(modelData==null || modelData.size()<=0){
            return;
        }

        for (ArchivedLocalDataModel localDataModel : modelData) {
            // Each model becomes one item. The cloud argument and the value of cloudEnabled at the
            // time of this call are passed to it.
            allData.add(new ArchivedExamItem(localDataModel.getName(),
                    localDataModel.getClassName(), localDataModel.getExamDate(),
                    localDataModel.getTemplateId(), localDataModel.getArchivedOn(),
                    localDataModel.getSizeKb(), localDataModel.getVersion(),
                    localDataModel.getAttendees(), localDataModel.getNoOfQue(),
                    false, cloud, cloudEnabled, 0));
        }
    }

    /**
     * Reapplies the filter and sort to the allExams already loaded, without reloading.
     */
    public static void refreshExams(ArchiveExamsActivity  UIGlue) {
        UIGlue.updateList();;
    }

    /**
     * Full reload from the cloud or the repository; swipe-to-refresh uses it.
     */
    public static void reloadExams(ArchiveExamsActivity  UIGlue) {
        UIGlue.loadExams();
    }
    public static void addArchivedItemsTo(ArchiveExamsActivity  UIGlue, ArrayList<ArchivedExamItem> allData, ArrayList<ArchivedLocalDataModel> modelData, boolean cloud) {
        UIGlue.addArchivedItems(allData, modelData, cloud);
    }
    public static void refreshClassSpinner(ArchiveExamsActivity UIGlue) {
        UIGlue.updateClassSpinner();
    }

    public static void confirmDeleteExams(ArchiveExamsActivity UIGlue,ArrayList<ArchivedExamItem> archivedExamItems) {
        UIGlue.confirmDelete(archivedExamItems);
    }

    public final void confirmDelete(final ArrayList<ArchivedExamItem> archivedExamItems) {
        // Runs only when the user confirms. Items are only flagged and queued here; each row
        // leaves the list once the service's DELETE broadcast reports progress above 95.
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                for (ArchivedExamItem item : archivedExamItems) {
                    item.setPendingDelete(true);
                    ArchivedPendingDelete.addArchiveId(context, item.getTemplateId());

                }
                ArchiveSyncService.startSync(context);
            }
        };
        DialogHelper.showDialog(context, callback,
                R.string.delete_archive_exam,
                R.string.msg_delete_exam,
                R.string.delete,
                R.string.cancel,
                0,
                R.drawable.icon_delete);
    }

    public static void openResult(ArchiveExamsActivity UIGlue, String id, ExamId examId, boolean synced) {
        UIGlue.openResultActivity(id, examId, synced);
    }

    public final void openResultActivity(String id, ExamId examId, boolean synced) {
        // The result screen gets the archive id separately from the ExamId, together with the
        // item's synced flag.
        Intent intent = new Intent(context, ResultArchivedActivity.class);
        intent.putExtra("EXAM_ID",examId);
        intent.putExtra("ARCHIVE_ID", id);
        intent.putExtra("CLOUD_SYNCED", synced);
        startActivity(intent);
    }

    public static void moveExamToActive(ArchiveExamsActivity UIGlue, String templateId) {
        UIGlue.showCopyDialog(templateId);
    }

    public final void setupMultiChoice() {
        //Multiple list selection
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.contextual_menu_archive_exam, menu);
                actionMode = mode;
                headerView.findViewById(R.id.layout_header_archive).setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu needs no update here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Checked positions come from the adapter, which receives positions already
                // reduced by one for the header, so the keys index displayedExams directly.
                SparseBooleanArray selected = adapter.getCheckedItems();
                int itemId = item.getItemId();
                if (itemId == R.id.item_delete) {
                    ArrayList<ArchivedExamItem> filteredExams = new ArrayList<>();
                    // The selection is walked from last to first, and only entries still marked
                    // true are collected.
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            ArchivedExamItem selectedItem = displayedExams.get(selected.keyAt(i));
                            filteredExams.add(selectedItem);
                        }
                    }
                    confirmDeleteExams(ArchiveExamsActivity.this, filteredExams);
                    mode.finish();
                    adapter.notifyDataSetChanged();
                    return true;
                } else if (itemId == R.id.item_move_to_active) {
                    // Moving to active needs exactly one entry in the adapter's selection, and
                    // that entry must be checked; otherwise the mode just closes.
                    if(selected.size()==1){
                        if (selected.valueAt(0)) {
                            ArchivedExamItem selectedItem = displayedExams.get(selected.keyAt(0));
                            moveExamToActive(ArchiveExamsActivity.this,selectedItem.getTemplateId());
                        }
                    }
                    mode.finish();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // However the mode is closed, adapter selections are cleared and the header that
                // onCreateActionMode hid is shown again.
                adapter.clearSelections();
                mode.finish();
                actionMode = null;
                headerView.findViewById(R.id.layout_header_archive).setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // positions are offset by the list header
                position--;
                // The title and the move item's visibility use the list view's own checked count,
                // which is kept apart from the adapter selection toggled below.
                int selectCount = listView.getCheckedItemCount();
                mode.setTitle(selectCount + " Selected");

                MenuItem moveItem = mode.getMenu().findItem(R.id.item_move_to_active);
                if(selectCount==1) {
                    moveItem.setVisible(true);
                }else{
                    moveItem.setVisible(false);
                }

                adapter.toggleSelection(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public final void setupButtons() {
        findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes the sort option, so the next refresh falls back to date
                // descending and hides the filter strip.
                setSortOption(ArchiveExamsActivity.this, null);
                refreshExams(ArchiveExamsActivity.this);
            }
        });

        findViewById(R.id.imageButton_filter_archive_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDialog sortingDialog = new FilterDialog(ArchiveExamsActivity.this.context,
                        getSortOption(ArchiveExamsActivity.this),
                        new FilterCallback() {
                            @Override
                            public void onFilterApplied(Object sortOption) {
                                // Results of any other type are ignored and leave the current sort
                                // unchanged.
                                if (sortOption instanceof ExamSortOption) {
                                    setSortOption(ArchiveExamsActivity.this, (ExamSortOption) sortOption);
                                    refreshExams(ArchiveExamsActivity.this);
                                }
                            }
                          });
                sortingDialog.show();
            }
        });
    }

    public final void setupSpinnerListener() {
        // The spinner is filled before the listener is attached, so classNames is already set when
        // the first selection callback arrives.
        updateClassSpinner();
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner index maps straight into classNames, where index 0 is All.
                setClassFilter(ArchiveExamsActivity.this,classNames.get(i));
                refreshExams(ArchiveExamsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public final void showCopyDialog(String templateId) {
        // Only constructs the dialog; no result comes back to this activity.
        new ExamCopyDialog(context, templateId);
    }

    public final void filterByClass() {
        // The All case reuses the allExams list itself rather than copying it.
        if(classFilter.toUpperCase().equals("ALL")){
            displayedExams = allExams;
        }else {
            displayedExams = new ArrayList<>();
            for (ArchivedExamItem item : allExams) {
                // Matching is exact and case-sensitive.
                if (item.getClassName().equals(classFilter)) {
                    displayedExams.add(item);
                }
            }
        }
    }

    public final void updateClassSpinner() {
        classNames = new ArrayList<String>();
        classNames.add("All");
        // Distinct class names are collected in a HashSet, so their order after All is not sorted
        // and may change between rebuilds.
        Set<String> namesName = new HashSet<>();
        for (ArchivedExamItem item : allExams) {
            namesName.add(item.getClassName());
        }
        classNames.addAll(namesName);

        classAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item, classNames);
        classSpinner.setAdapter(classAdapter);
        // The previous filter is selected again if its class still exists; otherwise the spinner
        // falls back to All at index 0.
        int selection = classNames.indexOf(classFilter);
        if(selection<0){
            selection = 0;
        }
        classSpinner.setSelection(selection);
    }

}
