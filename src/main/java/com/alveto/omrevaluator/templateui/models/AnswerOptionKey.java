/*
 * Holds the answer-key entry for one question: its option type, question number, which options
 * count as marked, subject and section ids, and two payload strings, plus an optional list of
 * partial keys. It can be built field by field, or copied from a scanned AnswerValue to turn a
 * scanned sheet into a key. LabelProfile reads the type and payload directly through package
 * access to pick and size the option labels.
 */
package com.alveto.omrevaluator.templateui.models;

import com.alveto.omrevaluator.templateui.scanner.AnswerValue;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerOptionKey implements Serializable {

    AnswerOption.AnswerOptionType type;
    int questionNumber;
    /**
     * One flag per option, in the same order as the labels LabelProfile returns for this type. The
     * getter and setter pass the array itself, so a change made through either is seen by every
     * holder.
     */
    boolean[] markedValues;
    int subjectId;
    int sectionId;
    String markedPayload;
    ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys;
    String payload;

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

    /**
     * Copies the type, number, marked flags, ids and payload from the scanned value. markedPayload
     * is not set here and stays null, and there are no partial keys until
     * setPartialAnswerOptionKeys is called.
     */
    public AnswerOptionKey(AnswerValue answerValue) {
        this.type = answerValue.getType();
        this.questionNumber = answerValue.getQuestionNumber();
        this.markedValues = answerValue.getMarkedValues();
        this.subjectId = answerValue.getSubjectId();
        this.sectionId = answerValue.getSectionId();
        this.partialAnswerOptionKeys = null;
        this.payload = answerValue.getPayload();
    }
}
