/*
 * Answer key entry for one question: option type, question number, which options are marked,
 * subject and section ids, optional partial-credit keys and two payload strings. It is built
 * either from a scanned AnswerValue2 or field by field. Its fields are public, so they can change
 * without going through the setters.
 */
package com.alveto.omrevaluator.Template;

import com.alveto.omrevaluator.NewScanner.AnswerValue2;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerOptionKey implements Serializable {

    public AnswerOption.AnswerOptionType type;
    public int questionNumber;
    public boolean[] markedValues;
    public int subjectId;
    public int sectionId;
    public ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys;
    public String payload;
    public String markedPayload;


    /**
     * Copies a scanned value into key form; partialAnswerOptionKeys is set to null and
     * markedPayload stays null, so callers that need either must set them afterwards.
     */
    public AnswerOptionKey(AnswerValue2 answerValue2) {
        this.type = answerValue2.getType();
        this.questionNumber = answerValue2.getQuestionNumber();
        // Keeps whatever array the getter returns, with no copy made here, so later writes to that
        // array show up in this key.
        this.markedValues = answerValue2.getMarkedValues();
        this.subjectId = answerValue2.getSubjectId();
        this.sectionId = answerValue2.getSectionId();
        this.partialAnswerOptionKeys = null;
        this.payload = answerValue2.getPayload();
    }

    /**
     * Argument order matters: markedPayload comes fourth, right after markedValues, while payload
     * is last, and swapping the two Strings still compiles.
     */
    public AnswerOptionKey(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues, String markedPayload, int subjectId, int sectionId, ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys, String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.markedPayload = markedPayload;
        this.partialAnswerOptionKeys = partialAnswerOptionKeys;
        this.payload = payload;
    }

    public String getMarkedPayload() {
        return markedPayload;
    }

    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public ArrayList<PartialAnswerOptionKey> getPartialAnswerOptionKeys() {
        return partialAnswerOptionKeys;
    }

    public String getPayload() {
        return payload;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public AnswerOption.AnswerOptionType getType() {
        return type;
    }

    public void setMarkedPayload(String markedPayload) {
        this.markedPayload = markedPayload;
    }

    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setPartialAnswerOptionKeys(ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys) {
        this.partialAnswerOptionKeys = partialAnswerOptionKeys;
    }
}
