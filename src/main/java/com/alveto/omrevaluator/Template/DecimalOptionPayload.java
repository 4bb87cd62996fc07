/*
 * Serializable settings for a numeric answer option: the digit count and whether a negative sign
 * and a decimal point are allowed.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class DecimalOptionPayload implements Serializable {

    public boolean decimalAllowed;
    public boolean hasNegetive;
    public int digits;

    public DecimalOptionPayload(){

    }

    public DecimalOptionPayload(boolean hasNegetive, int digits, boolean decimalAllowed) {
        this.hasNegetive = hasNegetive;
        this.digits = digits;
        this.decimalAllowed = decimalAllowed;
    }

}
