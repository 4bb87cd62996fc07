/*
 * Carries an SMS purchase link: the buyer's email, the number of SMS messages bought, the short
 * URL to open and an app version number. The constructor sets all four fields. Getters and setters
 * cover every field except appVersion, which only the constructor sets and Java serialization
 * still carries.
 */
package com.alveto.omrevaluator.serializable.ResponseModel;

import java.io.Serializable;

public class SMSBuyLink implements Serializable {

    private String emailId;
    private int numberOfSms;
    private String shortUrl;
    private int appVersion;

    public SMSBuyLink(String emailId, int numberOfSms, String shortUrl, int appVersion) {
        this.emailId = emailId;
        this.numberOfSms = numberOfSms;
        this.shortUrl = shortUrl;
        this.appVersion = appVersion;
    }

    public String getEmailId() {
        return emailId;
    }

    public int getNumberOfSms() {
        return numberOfSms;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setNumberOfSms(int numberOfSms) {
        this.numberOfSms = numberOfSms;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }
}
