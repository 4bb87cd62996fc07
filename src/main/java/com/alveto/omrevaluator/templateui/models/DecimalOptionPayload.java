/*
 * Describes a decimal answer field: whether a sign is allowed, how many digits it has, and whether
 * a decimal point is allowed. The empty constructor leaves these as false, 0 and false.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class DecimalOptionPayload implements Serializable {
    public boolean hasNegetive;
    public int digits;
    public boolean decimalAllowed;

    public DecimalOptionPayload(){
    }
    public DecimalOptionPayload(boolean hasNegetive, int digits, boolean decimalAllowed) {
        this.hasNegetive = hasNegetive;
        this.digits = digits;
        this.decimalAllowed = decimalAllowed;
    }
}
