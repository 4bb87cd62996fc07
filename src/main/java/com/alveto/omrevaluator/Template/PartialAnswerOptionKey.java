/*
 * Records the partial-credit key for one question: its answer type, question number, marked-value
 * flags, subject and section ids, partial marks, and three strings (payload, marked payload and
 * partial type). The constructor sets every field. Afterwards only markedValues and partialMarks
 * have setters, though all fields are public.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class PartialAnswerOptionKey implements Serializable {
    public AnswerOption.AnswerOptionType type;
    public int questionNumber;
    public boolean[] markedValues;
    public int subjectId;
    public int sectionId;
    public double partialMarks;
    public String payload;
    public String markedPayload;
    public String partialType;

    /**
     * markedValues is stored by reference, so later changes to the caller's array show up here.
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

    /**
     * Replaces the array reference without copying it or checking its length against the type.
     */
    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setPartialMarks(double partialMarks) {
        this.partialMarks = partialMarks;
    }
}
