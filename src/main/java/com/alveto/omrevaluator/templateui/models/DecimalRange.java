package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

/**
 * Accepted answer range of a DECIMAL question, both bounds inclusive; keys store it as JSON in
 * their marked payload. A single accepted value has equal bounds.
 */
public class DecimalRange implements Serializable {
    private double lower;
    private double upper;

    public DecimalRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }
}
