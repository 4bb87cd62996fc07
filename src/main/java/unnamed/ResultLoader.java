/*
 * The constructor starts a new thread that runs countResponses and posts the list back through a
 * Handler on the main looper, so the listener runs on the main thread after the constructor has
 * returned. countResponses turns each result into a ResultItem through toResultItem and skips
 * results of another set when a set is given. It then tallies each answer's marked state in a
 * TreeMap keyed by question number. Walking that map in key order yields one AnalysisEntry per
 * question seen.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Counts, per question, the results that answered it right, wrong or left it blank, for one exam
 * set (0 = every result). Results are ResultDataJsonModel (active exams) or ArchivedResultEntry
 * (archived ones). The work runs on its own thread; the AnalysisEntry list, in question order,
 * reaches the listener on the main thread.
 */
public class ResultLoader {

    public interface OnResultListener {
        void onResultsLoaded(ArrayList arrayList);
    }

    /**
     * Creating the object starts the work; there is no separate start call and no way to cancel
     * it.
     */
    public ResultLoader(final int examSet, final OnResultListener listener, final SheetTemplate2 template, final ArrayList results) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AnalysisEntry> entries = countResponses(examSet, template, results);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResultsLoaded(entries);
                    }
                });
            }
        }).start();
    }

    /**
     * Any object that is not an ArchivedResultEntry is cast to ResultDataJsonModel, so an object
     * of another type throws ClassCastException on the worker thread.
     */
    public static ResultItem toResultItem(Object result, SheetTemplate2 template) {
        if (result instanceof ArchivedResultEntry) {
            return ((ArchivedResultEntry) result).getResultData().getResultItem(template);
        }
        return ((ResultDataJsonModel) result).getResultItem(template);
    }

    public static ArrayList<AnalysisEntry> countResponses(int examSet, SheetTemplate2 template, ArrayList results) {
        // question number -> {correct, incorrect, unattempted}
        TreeMap<Integer, int[]> counts = new TreeMap<>();
        if (results != null) {
            for (Object result : results) {
                ResultItem resultItem = toResultItem(result, template);
                // An examSet of 0 or below keeps every result; with examSet 2, a result of set 1
                // is skipped.
                if (examSet > 0 && resultItem.getExamSet() != examSet) {
                    continue;
                }
                for (AnswerValue answerValue : resultItem.getAnswerValue2s()) {
                    int[] count = counts.get(answerValue.getQuestionNumber());
                    // A question gets its counter array the first time a kept result answers it,
                    // so questions that no kept result answers get no entry at all.
                    if (count == null) {
                        count = new int[3];
                        counts.put(answerValue.getQuestionNumber(), count);
                    }
                    // Marked states other than these three change no count, but the question's
                    // entry has still been created above.
                    if (answerValue.getMarkedState() == AnswerValue.MarkedState.CORRECT) {
                        count[0]++;
                    } else if (answerValue.getMarkedState() == AnswerValue.MarkedState.INCORRECT) {
                        count[1]++;
                    } else if (answerValue.getMarkedState() == AnswerValue.MarkedState.UNATTEMPTED) {
                        count[2]++;
                    }
                }
            }
        }
        ArrayList<AnalysisEntry> entries = new ArrayList<>();
        // TreeMap keys iterate in ascending order, which gives question order: questions seen as 3
        // and then 1 come out as 1 and then 3. A null or empty results list gives an empty list.
        for (Integer question : counts.keySet()) {
            int[] count = counts.get(question);
            entries.add(new AnalysisEntry(question, count[0], count[1], count[2]));
        }
        return entries;
    }
}
