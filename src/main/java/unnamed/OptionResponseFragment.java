/*
 * Builds a table of option counts and correct answers, one row per question, from one exam's
 * results. onCreateView loads the template and results from ArchivedData or from the repositories,
 * hides or fills the set selector, and calls showCounts. showCounts runs countOptions over all
 * results for the current examSet and hands the rows to OptionCountAdapter. countOptions converts
 * each stored result with ResultLoader, skips results of other sets, and gathers one OptionCount
 * per question in a TreeMap, so rows come out in question-number order. fixedLabels decides
 * whether a question's answers are counted bubble by bubble or by answer text.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows, per question of one exam, how many students chose each option and how many answered it
 * right. Reads the same EXAM_ID and EXAM_TYPE arguments as QuestionResponseFragment; an exam with
 * several sets offers a set selector (set 0 = all results).
 */
public class OptionResponseFragment extends Fragment {
    public ListView listView;
    public Spinner examSetSpinner;
    public Context context;
    public SheetTemplate2 template;
    /**
     * Raw stored results; ResultLoader turns each one into a ResultItem every time the counts are
     * rebuilt.
     */
    public ArrayList results;
    public ExamId examId;
    /**
     * 0 counts every result. The spinner sets it to 1 or higher to count only that set.
     */
    public int examSet = 0;
    /**
     * One row per question in question order: label, option counts and correct count.
     */
    public ArrayList<OptionCount> responses = new ArrayList<>();

    public static class OptionCount {
        public int question;
        public String label;
        /** option label -> number of students who marked it, in option order */
        public LinkedHashMap<String, Integer> optionCounts = new LinkedHashMap<>();
        public int correct;

        public String getOptionsText() {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Integer> entry : optionCounts.entrySet()) {
                // Entries are joined by three spaces, for example "A : 3   B : 0   C : 5".
                if (text.length() > 0) text.append("   ");
                text.append(entry.getKey()).append(" : ").append(entry.getValue());
            }
            return text.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_option_response, viewGroup, false);
        this.listView = inflate.findViewById(R.id.listView_optionResponse);
        this.examSetSpinner = inflate.findViewById(R.id.spinner_selectSetForOption);
        // Without arguments nothing is loaded and the list stays empty.
        if (getArguments() != null) {
            this.examId = (ExamId) getArguments().getSerializable("EXAM_ID");
            if ("ARCHIVED".equals(getArguments().getString("EXAM_TYPE"))) {
                this.template = ArchivedData.sheetTemplate;
                this.results = ArchivedData.getResults();
            } else {
                this.template = TemplateRepository.getInstance(this.context).getTemplateJson(this.examId).getSheetTemplate();
                this.results = ResultRepository.getInstance(this.context).getAllResultJson(this.examId);
            }
            int examSets = this.template.getTemplateParams().getExamSets();
            if (examSets == 1) {
                inflate.findViewById(R.id.textView_selectSetForOption).setVisibility(View.GONE);
                this.examSetSpinner.setVisibility(View.GONE);
            } else {
                // examSet is still 0 here, so the first counts, shown by the call below, cover all
                // sets until a set is picked.
                setupExamSetSpinner(examSets, this.template.getLabelProfile().getExamSetLabels());
            }
            showCounts();
        }
        return inflate;
    }

    public final void setupExamSetSpinner(int examSets, String[] examSetLabels) {
        String[] labels = new String[examSets];
        for (int i = 0; i < examSets; i++) {
            // Only the first examSets labels are copied, so the profile's label array needs at
            // least that many entries.
            labels[i] = examSetLabels[i];
        }
        this.examSetSpinner.setAdapter(new ArrayAdapter(this.context, R.layout.spinner_item, labels));
        this.examSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Sets are numbered from 1, as in QuestionResponseFragment.
                OptionResponseFragment.this.examSet = 1 + i;
                showCounts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public final void showCounts() {
        // Each call rebuilds every count from the full result list and replaces the adapter, so
        // nothing carries over when the set changes.
        this.responses = countOptions(this.examSet, this.template, this.results);
        this.listView.setAdapter(new OptionCountAdapter(this.context, this.responses));
    }

    /**
     * Options with fixed labels are counted bubble by bubble (a student marking two bubbles counts
     * for both); other answers (numerical, matrix, decimal, subjective) are counted by the answer
     * text as the report shows it.
     */
    public static ArrayList<OptionCount> countOptions(int examSet, SheetTemplate2 template, ArrayList results) {
        // Keying by question number gives rows in ascending question order, whatever order answers
        // appear in the results.
        TreeMap<Integer, OptionCount> counts = new TreeMap<>();
        LabelProfile labelProfile = template.getLabelProfile();
        if (results != null) {
            for (Object result : results) {
                ResultItem resultItem = ResultLoader.toResultItem(result, template);
                // With examSet 0 this filter is off.
                if (examSet > 0 && resultItem.getExamSet() != examSet) {
                    continue;
                }
                for (AnswerValue answerValue : resultItem.getAnswerValue2s()) {
                    OptionCount count = counts.get(answerValue.getQuestionNumber());
                    String[] labels = fixedLabels(answerValue, labelProfile);
                    if (count == null) {
                        count = new OptionCount();
                        count.question = answerValue.getQuestionNumber();
                        // A question's row is created at the first answer seen for it, so a
                        // question that appears in no answer gets no row.
                        count.label = labelProfile.getQuestionNumberLabel(answerValue.getQuestionNumber());
                        if (labels != null) {
                            // Setting every fixed label to 0 up front lists options nobody chose,
                            // and gives the per-bubble increment below an existing value to add
                            // to.
                            for (String label : labels) count.optionCounts.put(label, 0);
                        }
                        counts.put(answerValue.getQuestionNumber(), count);
                    }
                    // Correct answers are counted from the marked state alone, whichever way the
                    // option counts are taken.
                    if (answerValue.getMarkedState() == AnswerValue.MarkedState.CORRECT) {
                        count.correct++;
                    }
                    boolean[] marked = answerValue.getMarkedValues();
                    if (labels != null && marked != null) {
                        for (int i = 0; i < marked.length && i < labels.length; i++) {
                            // The loop stops at the shorter of the two arrays, so marked values
                            // beyond the labels are ignored. For example, with labels A to D and
                            // marks {true, false, true, false}, A and C each gain one.
                            if (marked[i]) count.optionCounts.put(labels[i], count.optionCounts.get(labels[i]) + 1);
                        }
                    } else if (answerValue.getMarkedState() != AnswerValue.MarkedState.UNATTEMPTED) {
                        String answer = AnswerCodec.answerValueToString(answerValue, labelProfile);
                        Integer old = count.optionCounts.get(answer);
                        count.optionCounts.put(answer, old == null ? 1 : old + 1);
                    }
                }
            }
        }
        // TreeMap values come out in ascending key order, which fixes the order of the rows.
        return new ArrayList<>(counts.values());
    }

    /**
     * Returns null for types without a fixed label set, which sends their answers to text
     * counting.
     */
    public static String[] fixedLabels(AnswerValue answerValue, LabelProfile labelProfile) {
        switch (answerValue.getType()) {
            case FOUROPTION: return labelProfile.getFourOptionLabels();
            case THREEOPTION: return labelProfile.getThreeOptionLabels();
            case FIVEOPTION: return labelProfile.getFiveOptionLabels();
            case SIXOPTION: return labelProfile.getSixOptionLabels();
            case EIGHTOPTION: return labelProfile.getEightOptionLabels();
            case TENOPTION: return labelProfile.getTenOptionLabels();
            case TRUEORFALSE: return labelProfile.getTrueOrFalseLabel();
            default: return null;
        }
    }

    public static class OptionCountAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<OptionCount> items;

        public OptionCountAdapter(Context context, ArrayList<OptionCount> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionCount count = items.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.listview_option_analysis_item, viewGroup, false);
            ((TextView) row.findViewById(R.id.textView_queNo_option)).setText(count.label);
            ((TextView) row.findViewById(R.id.textView_options_option)).setText(count.getOptionsText());
            ((TextView) row.findViewById(R.id.textView_correct_option)).setText("" + count.correct);
            return row;
        }
    }
}
