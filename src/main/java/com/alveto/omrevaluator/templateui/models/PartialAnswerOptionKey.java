/*
 * Holds the partial-marking key for one question: where it sits (question number, subject and
 * section ids), its answer type, which options count as marked, and the marks given for that
 * pattern. Every value comes in through the constructor, and only markedValues and partialMarks
 * can be replaced afterwards.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class PartialAnswerOptionKey implements Serializable {

    int questionNumber;
    int subjectId;
    int sectionId;
    /**
     * One flag per option; the constructor and setter keep the given array itself, so later
     * changes the caller makes to it show through getMarkedValues.
     */
    boolean markedValues[];
    double partialMarks;
    String markedPayload;
    String partialType;
    String payload;
    AnswerOption.AnswerOptionType type;

    /**
     * Parameter order differs from field order: markedValues comes third, and payload comes before
     * markedPayload.
     */
    public PartialAnswerOptionKey(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues, int subjectId, int sectionId, double partialMarks, String payload, String markedPayload, String partialType) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.partialMarks = partialMarks;
        this.payload = payload;
        this.markedPayload = markedPayload;
        this.partialType = partialType;
    }

    public String getMarkedPayload() {
        return markedPayload;
    }

    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public double getPartialMarks() {
        return partialMarks;
    }

    public String getPartialType() {
        return partialType;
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

    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setPartialMarks(double partialMarks) {
        this.partialMarks = partialMarks;
    }
}
