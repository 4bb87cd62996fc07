/*
 * Holds one question's answer as read from a sheet: the option type, per-option marked booleans, a
 * payload string, and the question, subject and section numbers. The constructor fills only those
 * read values. markedState stays null and marksForAnswer stays 0.0 until their setters are called
 * during evaluation. Serializable lets an instance travel through Java serialization.
 */
package com.alveto.omrevaluator.NewScanner;

import com.alveto.omrevaluator.Template.AnswerOption;

import java.io.Serializable;

public class AnswerValue2 implements Serializable {
    public enum MarkedState{
        CORRECT, INCORRECT, UNATTEMPTED, ATTEMPTED, PARTIAL_CORRECT, INVALID
    }
    public AnswerOption.AnswerOptionType type;
    /**
     * The constructor and setMarkedValues keep the caller's array itself, not a copy, so later
     * changes to that array show up here.
     */
    public boolean[] markedValues;
    public   String payload;
    public   int questionNumber;
    public   int subjectId;
    public   int sectionId;
    /**
     * Null until setMarkedState is called.
     */
    public MarkedState markedState;
    /**
     * 0.0 until setMarksForAnswer is called.
     */
    public double marksForAnswer;

    public AnswerValue2(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues, int subjectId, int sectionId , String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.payload = payload;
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
