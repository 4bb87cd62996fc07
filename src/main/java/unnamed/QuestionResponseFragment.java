/*
 * Lists per-question answer statistics for one exam, with a set selector and sort controls.
 * onCreateView takes the template and results from ArchivedData or from the repositories by exam
 * id, depending on the EXAM_TYPE argument, then starts a ResultLoader for the current set. The
 * loader's callback stores the responses, and each load or sort change goes through bindAdapter.
 * The context saved in onAttach must be present before onCreateView uses it for analytics,
 * repositories and views.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.util.DataModels.SortAnswerResponseList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class QuestionResponseFragment extends Fragment {
    public ListView listView;
    public Spinner examSetSpinner;
    public ImageButton sortOrderButton;
    public ImageButton sortByButton;
    public ArrayList results;
    public Context context;
    public SheetTemplate2 template;
    /**
     * Starts empty, so a sort click before any load sorts and shows an empty list.
     */
    public ArrayList responses = new ArrayList<>();
    public AnalysisAdapter adapter;
    public FirebaseAnalytics analytics;
    public ExamId examId;
    /**
     * Default view is sorted by question number in ascending order.
     */
    public SortAnswerResponseList.AnswerResponseSortBy sortBy = SortAnswerResponseList.AnswerResponseSortBy.QUESTION;
    public boolean ascending = true;
    /**
     * 0 when the exam has a single set; otherwise it is set to 1 + spinner position.
     */
    public int examSet = 0;
    
    /**
     * Passed to every ResultLoader; each delivery replaces the whole response list and rebinds.
     */
    public ResultLoader.OnResultListener callback = new ResultLoader.OnResultListener() {
        @Override
        public void onResultsLoaded(ArrayList arrayList) {
            QuestionResponseFragment.this.responses = arrayList;
            QuestionResponseFragment.this.bindAdapter();
        }
    };
    
    /**
     * Sorts responses in place, then builds a new adapter each time. listView must already exist,
     * so this may run only after onCreateView.
     */
    private void bindAdapter() {
        new SortAnswerResponseList().sortAnswerResponses(this.sortBy, this.responses, this.ascending);
        this.adapter = new AnalysisAdapter(this.context, this.responses, this.sortBy);
        this.listView.setAdapter(this.adapter);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_que_response, viewGroup, false);
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.listView = (ListView) inflate.findViewById(R.id.listView_answerResponse);
        this.examSetSpinner = (Spinner) inflate.findViewById(R.id.spinner_selectSetForResponse);
        this.sortOrderButton = (ImageButton) inflate.findViewById(R.id.imageButton_sortOrder);
        this.sortByButton = (ImageButton) inflate.findViewById(R.id.imageButton_sortBy);
        if (getArguments() != null) {
            this.examId = (ExamId) getArguments().getSerializable("EXAM_ID");
            // Comparing from the constant side keeps a missing EXAM_TYPE from throwing; it falls
            // to the repository path.
            if ("ARCHIVED".equals(getArguments().getString("EXAM_TYPE"))) {
                this.template = ArchivedData.sheetTemplate;
                this.results = ArchivedData.getResults();
            } else {
                this.template = TemplateRepository.getInstance(this.context).getTemplateJson(this.examId).getSheetTemplate();
                this.results = ResultRepository.getInstance(this.context).getAllResultJson(this.examId);
            }
            int examSets = this.template.getTemplateParams().getExamSets();
            // With one set, the selector and its label are hidden and set 0 is used.
            if (examSets == 1) {
                this.examSet = 0;
                inflate.findViewById(R.id.textView_selectSet).setVisibility(View.GONE);
                this.examSetSpinner.setVisibility(View.GONE);
            } else {
                setupExamSetSpinner(examSets, this.template.getLabelProfile().getExamSetLabels());
            }
            // In the multi-set case this first load still uses examSet 0; choosing an item in the
            // spinner reloads with the chosen set.
            new ResultLoader(this.examSet, this.callback, this.template, this.results);
        }
        // Sort controls are wired even without arguments; they then rebind an empty list.
        setupSortOrderButton();
        setupSortByMenu();
        return inflate;
    }

    /**
     * Copies the first examSets labels, so examSetLabels needs at least that many entries or an
     * ArrayIndexOutOfBoundsException follows.
     */
    public final void setupExamSetSpinner(int examSets, String[] examSetLabels) {
        String[] labels = new String[examSets];
        for (int i = 0; i < examSets; i++) {
            labels[i] = examSetLabels[i];
        }
        this.examSetSpinner.setAdapter(new ArrayAdapter(this.context, R.layout.spinner_item, labels));
        this.examSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Spinner positions are zero-based and sets start at 1: position 0 loads set 1 and
                // position 2 loads set 3.
                QuestionResponseFragment.this.examSet = 1 + i;
                new ResultLoader(QuestionResponseFragment.this.examSet, QuestionResponseFragment.this.callback, QuestionResponseFragment.this.template, QuestionResponseFragment.this.results);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    
    /**
     * Each menu entry replaces the sort criterion but keeps the current direction; an unmatched
     * item rebinds with the criterion unchanged.
     */
    public final void setupSortByMenu() {
        this.sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                PopupMenu popupMenuHelper = new PopupMenu(QuestionResponseFragment.this.context, view);
                popupMenuHelper.inflate(R.menu.menu_answer_response);
                popupMenuHelper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_sortby_correct:
                                QuestionResponseFragment.this.sortBy = SortAnswerResponseList.AnswerResponseSortBy.CORRECT;
                                QuestionResponseFragment.this.bindAdapter();
                                return true;
                            case R.id.action_sortby_incorrect:
                                QuestionResponseFragment.this.sortBy = SortAnswerResponseList.AnswerResponseSortBy.INCORRECT;
                                QuestionResponseFragment.this.bindAdapter();
                                return true;
                            case R.id.action_sortby_questionNo:
                                QuestionResponseFragment.this.sortBy = SortAnswerResponseList.AnswerResponseSortBy.QUESTION;
                                QuestionResponseFragment.this.bindAdapter();
                                return true;
                            case R.id.action_sortby_unattempted:
                                QuestionResponseFragment.this.sortBy = SortAnswerResponseList.AnswerResponseSortBy.UNATTEMPTED;
                                QuestionResponseFragment.this.bindAdapter();
                                return true;
                            default:
                                QuestionResponseFragment.this.bindAdapter();
                                return true;
                        }
                    }
                });
                popupMenuHelper.show();
            }
        });
    }

    public final void setupSortOrderButton() {
        this.sortOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                // Flips the direction. The down arrow marks ascending and the up arrow descending,
                // and the list is re-sorted with the current criterion.
                QuestionResponseFragment.this.ascending = !QuestionResponseFragment.this.ascending;
                if (QuestionResponseFragment.this.ascending) {
                    QuestionResponseFragment.this.sortOrderButton.setImageResource(R.drawable.icon_arrow_down);
                } else {
                    QuestionResponseFragment.this.sortOrderButton.setImageResource(R.drawable.icon_arrow_up);
                }
                QuestionResponseFragment.this.bindAdapter();
            }
        });
    }
}
