/*
 * Serializable holder for an SMS purchase: the account email, how many messages are bought, a
 * short URL and an app version number. Email, count and URL can be read and replaced, while
 * appVersion is set only through the constructor.
 */
package com.alveto.omrevaluator.Serializables.ResponseModel;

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
