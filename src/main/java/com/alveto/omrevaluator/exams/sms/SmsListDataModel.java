package com.alveto.omrevaluator.exams.sms;

import java.io.Serializable;

/**
 * One row of the SMS list: a student's phone number, roll number, built message and whether it was sent.
 */
public class SmsListDataModel implements Serializable {
    private String phoneNo;
    private int rollNo;
    private String message;
    private boolean smsSent;

    public SmsListDataModel(String phoneNo, int rollNo, String message, boolean smsSent) {
        this.phoneNo = phoneNo;
        this.rollNo = rollNo;
        this.message = message;
        this.smsSent = smsSent;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getRollNo() {
        return rollNo;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSmsSent() {
        return smsSent;
    }
}
