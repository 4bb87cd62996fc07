/*
 * Mutable carrier for an outgoing mail: recipient id, subject, body and a country string. Values
 * can be set through the full constructor, through setters, or directly, since the fields are
 * public.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class EmailData implements Serializable {
    public String userMailId;
    public String mailSubject;
    public String mailBody;
    public String country;

    public EmailData(String userMailId, String mailSubject, String mailBody, String country) {
        this.userMailId = userMailId;
        this.mailSubject = mailSubject;
        this.mailBody = mailBody;
        this.country = country;
    }

    /**
     * Leaves every field null; callers using this form must fill the fields through setters or
     * direct assignment before use.
     */
    public EmailData() {
    }

    public String getCountry() {
        return country;
    }

    public String getMailBody() {
        return mailBody;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getUserMailId() {
        return userMailId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setUserMailId(String userMailId) {
        this.userMailId = userMailId;
    }
}
