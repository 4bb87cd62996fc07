/*
 * Groups the answer keys for one exam set, identified by an int. The constructor sets only the
 * keys and the set number. The AnswerValue list stays null until setAnswerValue2s supplies it, so
 * callers of getAnswerValue2s must handle null.
 */
package com.alveto.omrevaluator.templateui.models;

import com.alveto.omrevaluator.templateui.scanner.AnswerValue;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerSetKey implements Serializable {
    private ArrayList<AnswerValue> answerValues;

    public ArrayList<AnswerOptionKey> getAnswerOptionKeys() {
        return answerOptionKeys;
    }

    private ArrayList<AnswerOptionKey> answerOptionKeys;


    private int examSet;

    public AnswerSetKey(ArrayList<AnswerOptionKey> answerOptionKeys, int examSet) {
        this.answerOptionKeys = answerOptionKeys;
        this.examSet = examSet;
    }


    public ArrayList<AnswerValue> getAnswerValue2s() {
        return answerValues;
    }

    public int getExamSet() {
        return examSet;
    }

    public void setAnswerOptionKeys(ArrayList<AnswerOptionKey> answerOptionKeys) {
        this.answerOptionKeys = answerOptionKeys;
    }

    public void setAnswerValue2s(ArrayList<AnswerValue> answerValues) {
        this.answerValues = answerValues;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }
}
