/*
 * Serializable grade band that pairs a grade value with a minimum and maximum mark and builds a
 * display label from the three.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class GradeLevel implements Serializable {

    private double minMarks;
    private double maxMarks;
    private String value;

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

    public String getStringLabel() {
        // For value "A" with 80.0 and 100.0 this yields "A (80.0 - 100.0)"; whole-number doubles
        // print with ".0".
        return getValue() + " (" + getMinMarks() + " - " + getMaxMarks() + ")";
    }

    public String getValue() {
        return value;
    }

    /**
     * Takes an int, which widens into the double field, so fractional bounds can be set only
     * through the constructor.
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
