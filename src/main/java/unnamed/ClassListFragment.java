/*
 * Shows the stored classes in a list and lets the user open, refresh, multi-select and delete
 * them. When the store is empty, it first fills it from class names found in template and student
 * rows. loadClassList is the hub: onResume, swipe refresh, the sync dialog, the UPDATE_CLASS_LIST
 * broadcast and every deletion call it to rebuild the adapter from the repository. The broadcast
 * receiver is created in onCreateView but registered only between onResume and onPause. Deletion
 * goes through ClassDeleteTask on the server when a purchase is active; otherwise it removes
 * classes and their students from the local database directly.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.students.ClassDetailActivity;
import com.alveto.omrevaluator.students.ImportStudentsActivity;
import com.alveto.omrevaluator.students.clients.models.ClassDto;
import com.alveto.omrevaluator.students.services.SyncClassListService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassListFragment extends Fragment {

    public View rootView;
    public Context context;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView classListView;
    public Button addClassButton;
    public Button addNewClassButton;
    /**
     * Raw list filled by loadClassList with the repository's classes. Item clicks and deletions
     * cast its entries to ClassDataModel by list position, so its order must match the adapter's.
     */
    public ArrayList classNames;
    public ClassListAdapter adapter;
    /**
     * The contextual mode while a multi-selection is open, kept so onPause can close it; null
     * otherwise.
     */
    public ActionMode actionMode;
    public BroadcastReceiver updateReceiver;
    /**
     * Re-read from the purchase state on every onResume; gates both the refresh-time sync and
     * syncClassList.
     */
    public boolean syncEnabled = false;

    public ClassListFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialogs, repository lookups and receiver registration, which all run after
        // attach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_class, container, false);
        bindViews();
        setupListeners();
        setupMultiChoiceMode();

        // Built here but only registered in onResume, so broadcasts arriving while paused do not
        // reload the list.
        updateReceiver = new BroadcastReceiver() {

            @Override public void onReceive(Context context, Intent intent) {
               loadClassList();
            }
        };
        return rootView;
    }

    private void bindViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_class);
        classListView = (ListView) rootView.findViewById(R.id.listView_class);
        addClassButton = (Button)rootView.findViewById(R.id.button_add_class);
        addNewClassButton  = (Button) rootView.findViewById(R.id.button_add_new_class);

        // Both add buttons open the same sync dialog, whose callback reloads the list.
        addClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncDialog();
            }
        });

        addNewClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncDialog();
            }
        });

        rootView.findViewById(R.id.imageButton_import_export_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showListDialog(context, R.string.import_export_student, R.string.msg_import_export_student, R.array.array_import_export, new DialogHelper.ListItemCallback() {
                    @Override
                    public void onItemSelected(int which, String item) {
                        // Index 0 opens the import screen and 1 shows all students; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                openImportStudents();
                                break;
                            case 1:
                                showAllStudentsDialog();
                                break;
                        }

                    }

                });
            }
        });
    }

    private void showAllStudentsDialog() {
        // Shows the repository's full student list; the callback is empty, so closing the dialog
        // changes nothing here.
        new StudentListDialog(context, ClassRepository.getInstance(context).getAllStudents(), new ActionCallback() {
            @Override
            public void onAction(Object object) {

            }
        });
    }

    private void setupListeners() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The local reload runs synchronously, and the sync is started without being
                // awaited. The indicator is therefore cleared as soon as the reload returns, not
                // when the sync ends.
                swipeRefreshLayout.setRefreshing(true);
                loadClassList();
                if (syncEnabled)
                    syncClassList(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                Intent intent = new Intent(context, ClassDetailActivity.class);
                // Position i indexes classNames directly; the class name is passed under the
                // "CLASS_NAME" extra to the detail screen.
                intent.putExtra("CLASS_NAME", ((ClassDataModel) classNames.get(i)).getClassName());
                startActivity(intent);
            }
        });
    }

    private void setupMultiChoiceMode() {
        // Modal multiple choice means a long press starts the contextual action mode handled
        // below.
        classListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        classListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // The title uses the ListView's checked count, for example "2 selected". The
                // adapter keeps its own selection, toggled here, which the delete action reads.
                actionMode.setTitle(classListView.getCheckedItemCount() + " " + getString(R.string.selected)); // Display number of selected
                adapter.toggleSelection(i);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                getActivity().getMenuInflater().inflate(R.menu.contextual_menu_class, menu);
                // Stored so onPause can finish the mode.
                ClassListFragment.this.actionMode = actionMode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // False signals that the menu needed no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
                // Uses the adapter's selection rather than the ListView's checked items, so the
                // two must stay in step through toggleSelection.
                SparseBooleanArray checked = adapter.getSelectedItems();
                final ArrayList<String> classNamesArray = new ArrayList<>();

                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        // Walks positions from last to first and collects only those marked true,
                        // so names end up in descending position order.
                        for (int i = checked.size() - 1; i >= 0; i--) {
                            if (checked.valueAt(i)) {
                                classNamesArray.add(((ClassDataModel) classNames.get(checked.keyAt(i))).getClassName());
                            }
                        }
                        // Handed to the confirmation dialog below. When invoked, it deletes on the
                        // server if a purchase is active, otherwise locally only.
                        ActionCallback actionCallback = new ActionCallback() {
                            @Override
                            public void onAction(Object object) {
                                if(OmrEvaluatorUtils.hasActivePurchase(context)){
                                    deleteClasses(classNamesArray);
                                } else {
                                    removeClassesFromDatabase(classNamesArray);
                                }
                                // On the server path the deletion finishes later in
                                // ClassDeleteTask's callback, so the selection mode closes before
                                // the result arrives.
                                actionMode.finish();
                            }
                        };
                        DialogHelper.showDialog(context, actionCallback, R.string.delete_classes, R.string.msg_delete_student_from_class, R.string.delete, R.string.cancel, 0,
                                R.drawable.icon_delete);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clearing the adapter's selection here keeps a later action mode from starting
                // with stale checks.
                adapter.clearSelection();
                actionMode.finish();
                ClassListFragment.this.actionMode = null;
            }
        });
    }

    /**
     * Wraps each name in a ClassDto and shows a progress dialog for the server call. Local rows
     * are removed only when the task reports success; on failure a red toast appears and local
     * data stays untouched.
     */
    public final void deleteClasses(final ArrayList<String> classNames) {
        ArrayList<ClassDto> classDtos= new ArrayList<>();
        for(String className: classNames){
            classDtos.add(new ClassDto(className));
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.msg_deleting_class));
        dialog.show();

        new ClassDeleteTask(context, classDtos, new ResultCallback() {
            @Override
            public void onResult(boolean status, int httpCode, Object object) {
                dialog.dismiss();
                if(status){
                    removeClassesFromDatabase(classNames);
                } else {
                    OmrEvaluatorUtils.showTextToast(context, getString(R.string.msg_delete_failed), R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        });
    }

    /**
     * For each name, deletes the class row and then every student of that class. A single toast
     * covers the whole batch, followed by a reload. An empty list still shows the toast and
     * reloads.
     */
    public final void removeClassesFromDatabase(ArrayList<String> classNames) {
        for (String className : classNames) {
            ClassRepository.getInstance(context).deleteClass(className);
            ClassRepository.getInstance(context).deleteAllStudentForClass(className);
        }
        OmrEvaluatorUtils.showResToast(context, R.string.class_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
        loadClassList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so only broadcasts from within the app reach it; onPause
        // unregisters it, keeping the pair balanced.
        context.registerReceiver(updateReceiver, new IntentFilter("UPDATE_CLASS_LIST"), Context.RECEIVER_NOT_EXPORTED);
        // Purchase state can change while paused, so it is re-read before the reload.
        syncEnabled = OmrEvaluatorUtils.hasActivePurchase(context);
        loadClassList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open selection so it does not survive a pause; the field is cleared to match.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        context.unregisterReceiver(updateReceiver);
    }

    public final void showSyncDialog() {
        new SyncDialog(context, new ActionCallback() {
            @Override public void onAction(Object object) {
                loadClassList();
            }
        });
    }

    public final void loadClassList() {

        // Queries the repository; if it is empty, rebuilds classes from templates and students and
        // queries again. Example: no stored classes, templates naming A, students naming A and B
        // gives two saved classes and a visible list.
        classNames = ClassRepository.getInstance(context).getAllClasses();
        if(classNames.size() == 0) {
            addMissingClasses();
            classNames = ClassRepository.getInstance(context).getAllClasses();
        }

        if (classNames.size() > 0) {
            rootView.findViewById(R.id.layout_emptyClassList).setVisibility(View.GONE);
            classListView.setVisibility(View.VISIBLE);
            // A new adapter on every reload resets any adapter-held selection.
            adapter= new ClassListAdapter(context, classNames);
            classListView.setAdapter(adapter);
        } else {
            // Still empty after the rebuild: the empty-state layout replaces the list.
            rootView.findViewById(R.id.layout_emptyClassList).setVisibility(View.VISIBLE);
            classListView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects distinct className values from the template and student tables. On an SQLException
     * it prints the trace and continues with whatever names were gathered before the error.
     */
    public final void addMissingClasses() {
        ArrayList<String> allClasses = new ArrayList<>();
        try {
            List<TemplateDataJsonModel> allTemplates =
                    DatabaseHelper.getInstance(context).getTemplateJsonDAO().queryBuilder().distinct().selectColumns("className").query();
            if(allTemplates != null){
                for(TemplateDataJsonModel templateDataJsonModel: allTemplates){
                    allClasses.add(templateDataJsonModel.getClassName());
                }
            }
            // Same distinct className query, on the student table.
            List<StudentDataModel> allStudents =
                  DatabaseHelper.getInstance(context).getStudentDAO().queryBuilder().distinct().selectColumns("className").query();
          if(allTemplates != null){
              for(StudentDataModel studentDataModel: allStudents){
                  allClasses.add(studentDataModel.getClassName());
              }
          }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The HashSet drops names found in both tables, and its iteration order is unspecified.
        // Example: templates {A, B} and students {B, C} give three names.
        Set<String> set = new HashSet<>(allClasses);
        ArrayList<String> classNames= new ArrayList<>();
        classNames.addAll(set);
        // Nothing is saved when no names were found, so loadClassList then shows the empty layout.
        if(classNames.size() > 0)
              saveClasses(classNames);
    }

    public final void saveClasses(ArrayList<String> finalClassNames) {

        // Each name becomes one ClassDataModel saved through the repository.
        for(String className: finalClassNames){
            ClassDataModel classDataModel = new ClassDataModel(className, null, false);
            ClassRepository.getInstance(context).saveOrUpdateClass(classDataModel);
        }
    }

    /**
     * Checks syncEnabled again, so callers need not; swipe refresh passes false for isForced.
     */
    public final void syncClassList(boolean isForced) {
        if(syncEnabled)
            SyncClassListService.startSync(context, isForced);
    }

    private void openImportStudents() {
        Intent intent = new Intent(context, ImportStudentsActivity.class);
        startActivity(intent);
    }
}
