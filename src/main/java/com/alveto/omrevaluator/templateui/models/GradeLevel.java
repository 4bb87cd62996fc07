/*
 * Maps a mark range to a grade value. getStringLabel joins them, so "A" with 80 and 100 gives "A
 * (80.0 - 100.0)", because the bounds are stored as doubles.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class GradeLevel implements Serializable {
    private String value;
    private double minMarks;
    private double maxMarks;

    public GradeLevel(String value, double minMarks, double maxMarks) {
        this.value = value;
        this.minMarks = minMarks;
        this.maxMarks = maxMarks;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public double getMinMarks() {
        return minMarks;
    }

    public String getStringLabel(){
        return getValue() + " (" + getMinMarks() + " - " + getMaxMarks()+")";
    }
    public String getValue() {
        return value;
    }

    /**
     * Takes an int, which is widened to double when stored; this setter and setMinMarks cannot set
     * fractional bounds, only the constructor can.
     */
    public void setMaxMarks(int maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setMinMarks(int minMarks) {
        this.minMarks = minMarks;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
