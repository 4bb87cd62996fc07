/*
 * Bundles an array of SmsMessage, one SmsAccount and an array of SmsStatus with a sendEmailSummary
 * flag. All four are public and replaceable through setters, and no code here links status entries
 * to messages.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class SmsData implements Serializable {
    public SmsMessage [] smsMessages;
    public SmsAccount smsAccount;
    public SmsStatus[] status;
    /**
     * Stays false under the empty constructor, which also leaves both arrays and the account null.
     */
    public boolean sendEmailSummary = false;

    /**
     * Stores the arrays by reference, without copying.
     */
    public SmsData(SmsMessage[] smsMessages, SmsAccount smsAccount, SmsStatus[] status, boolean sendEmailSummary) {
        this.smsMessages = smsMessages;
        this.smsAccount = smsAccount;
        this.status = status;
        this.sendEmailSummary = sendEmailSummary;
    }


    public SmsData() {
    }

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
}
