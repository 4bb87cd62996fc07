/*
 * Serializable bundle for a batch send: parallel arrays of messages and statuses, the account
 * doing the sending, and a flag for emailing a summary. Objects can be built in one call or
 * created empty and filled through the setters, and the getters return the stored arrays
 * themselves.
 */
package com.alveto.omrevaluator.exams.sms;

import com.alveto.omrevaluator.serializable.SmsAccount;

import java.io.Serializable;

public class SmsData implements Serializable {
    SmsMessage[] smsMessages;
    SmsAccount smsAccount;
    SmsStatus[] status;


    /**
     * Defaults to false on the empty constructor until set.
     */
    boolean sendEmailSummary;

    public SmsAccount getSmsAccount() {
        return smsAccount;
    }

    public SmsMessage[] getSmsMessages() {
        return smsMessages;
    }

    public SmsStatus[] getStatus() {
        return status;
    }

    public boolean isSendEmailSummary() {
        return sendEmailSummary;
    }

    public void setSendEmailSummary(boolean sendEmailSummary) {
        this.sendEmailSummary = sendEmailSummary;
    }

    public void setSmsAccount(SmsAccount smsAccount) {
        this.smsAccount = smsAccount;
    }

    public void setSmsMessages(SmsMessage[] smsMessages) {
        this.smsMessages = smsMessages;
    }

    public void setStatus(SmsStatus[] status) {
        this.status = status;
    }

    public SmsData(SmsMessage[] smsMessages,SmsAccount smsAccount, SmsStatus[] status,  boolean sendEmailSummary) {
        this.smsMessages = smsMessages;
        this.smsAccount = smsAccount;
        this.status = status;
        this.sendEmailSummary = sendEmailSummary;
    }

    /**
     * Leaves every field null or false, for code that fills the object through the setters.
     */
    public SmsData(){

    }
}
