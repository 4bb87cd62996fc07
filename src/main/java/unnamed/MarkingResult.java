package unnamed;

import com.alveto.omrevaluator.templateui.models.PartialAnswerOptionKey;

import java.util.ArrayList;

/**
 * A change made in an answer grid for one question: either its marked bubbles / decimal range
 * (isPartial false) or, from the partial-marks dialog, its list of partial keys (isPartial true).
 */
public class MarkingResult {
    public int questionNumber;
    public boolean isPartial;
    public boolean[] markedValues;
    public String markedPayload;
    public ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys;

    public MarkingResult(int questionNumber, boolean isPartial, boolean[] markedValues, String markedPayload, ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys) {
        this.questionNumber = questionNumber;
        this.isPartial = isPartial;
        this.markedValues = markedValues;
        this.markedPayload = markedPayload;
        this.partialAnswerOptionKeys = partialAnswerOptionKeys;
    }
}
