/*
 * Holds one per-roll delivery result, a roll number and a success flag, which the publish
 * service's callback reads to mark results as sent; the no-argument constructor allows creation
 * without values.
 */
package com.alveto.omrevaluator.exams.sms;

import java.io.Serializable;

public class SmsStatus implements Serializable {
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

    public SmsStatus(int rollNo, boolean status) {

        this.rollNo = rollNo;
        this.status = status;
    }

    int rollNo;
    boolean status;
}
