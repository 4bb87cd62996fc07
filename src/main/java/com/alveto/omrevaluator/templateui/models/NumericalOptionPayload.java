/*
 * Describes a numerical answer grid. LabelProfile sizes its labels as digits × 10, plus one when
 * hasNegetive is true. The empty constructor leaves the fields as false, 0 and 0.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class NumericalOptionPayload implements Serializable {
    public boolean hasNegetive;
    public int digits;
    public int decimalDigits;

    public NumericalOptionPayload(){
    }
    public NumericalOptionPayload(boolean hasNegetive, int digits, int decimalDigits) {
        this.hasNegetive = hasNegetive;
        this.digits = digits;
        this.decimalDigits = decimalDigits;
    }
}
