/*
 * Holds one question's scanned answer: its option type, question number, one flag per answer
 * option, subject and section ids and a payload string. The marks and the marked state are not set
 * by the constructor, so they start at 0.0 and null until the setters fill them in. Instances are
 * Serializable, and the ResultItem and SheetResult holders keep them in lists.
 */
package com.alveto.omrevaluator.templateui.scanner;

import com.alveto.omrevaluator.templateui.models.AnswerOption;

import java.io.Serializable;

public class AnswerValue implements Serializable {
    AnswerOption.AnswerOptionType type;
    int questionNumber;
    /**
     * Stored by reference, not copied, both here and in setMarkedValues.
     * SheetResultCollector.mergeResults writes into this array in place.
     */
    boolean[] markedValues;
    double marksForAnswer;
    /**
     * ResultItem.getMarksForEachSubject uses this value as an array index, so it must lie in
     * 0..sectionsInSubjects.length-1 of that item.
     */
    int subjectId;
    int sectionId;
    MarkedState markedState;
    String payload;

    /**
     * The flags array is kept as passed, so any later change the caller makes to it shows through
     * getMarkedValues.
     */
    public AnswerValue(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues, int subjectId, int sectionId, String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.payload = payload;
    }

    /**
     * A grading outcome set through setMarkedState. This class never assigns it itself.
     */
    public enum MarkedState{
        CORRECT,INCORRECT,UNATTEMPTED,ATTEMPTED,PARTIAL_CORRECT,INVALID,NOT_ASSIGNED
    }

    public MarkedState getMarkedState() {
        return markedState;
    }

    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public double getMarksForAnswer() {
        return marksForAnswer;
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

    public void setMarkedState(MarkedState markedState) {
        this.markedState = markedState;
    }

    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setMarksForAnswer(double marksForAnswer) {
        this.marksForAnswer = marksForAnswer;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
