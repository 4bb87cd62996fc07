/*
 * Records the question numbers voided for one exam set, together with a marks string for them. The
 * constructor sets all three values, and each can be replaced later through its setter.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class InvalidQuestionSet implements Serializable {
    private int[] invalidQuestions;
    /**
     * Stored as text rather than a number, so its format is fixed by the code that writes and
     * reads it.
     */
    private String invalidQueMarks;

    public int getExamSet() {
        return examSet;
    }

    int examSet;

    public String getInvalidQueMarks() {
        return invalidQueMarks;
    }

    public int[] getInvalidQuestions() {
        return invalidQuestions;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }

    public void setInvalidQueMarks(String invalidQueMarks) {
        this.invalidQueMarks = invalidQueMarks;
    }

    public void setInvalidQuestions(int[] invalidQuestions) {
        this.invalidQuestions = invalidQuestions;
    }

    public InvalidQuestionSet(int examSet, int[] invalidQuestions, String invalidQueMarks) {
        this.examSet = examSet;
        this.invalidQuestions = invalidQuestions;
        this.invalidQueMarks = invalidQueMarks;
    }
}
