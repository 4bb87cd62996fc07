/*
 * Pairs a roll number with a boolean status; both are public and settable, and the empty
 * constructor leaves them at 0 and false.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class SmsStatus implements Serializable {
    public int rollNo;
    public boolean status;

    public SmsStatus(int rollNo, boolean status) {
        this.rollNo = rollNo;
        this.status = status;
    }

    public SmsStatus() {
    }

    public int getRollNo() {
        return rollNo;
    }

    public boolean isStatus() {
        return status;
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
