/*
 * Describes a numerical answer field: digit count, decimal digit count and whether a negative sign
 * is offered; the empty constructor leaves false and zeros.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class NumericalOptionPayload implements Serializable {
    public boolean hasNegetive;
    public int digits;
    public int decimalDigits;

    public NumericalOptionPayload(){

    }

    public NumericalOptionPayload(boolean hasNegetive, int digits, int decimalDigits){
        this.hasNegetive = hasNegetive;
        this.digits = digits;
        this.decimalDigits = decimalDigits;
    }
}
