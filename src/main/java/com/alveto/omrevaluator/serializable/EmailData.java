/*
 * Holds a user mail id, a subject, a body and a country as four strings. They can be filled at
 * once through the four-argument constructor or one by one through the setters.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class EmailData implements Serializable {
    String userMailId;
    String mailSubject;
    String mailBody;
    String country;
    public EmailData(String userMailId, String mailSubject, String mailBody, String country) {
        this.userMailId = userMailId;
        this.mailSubject = mailSubject;
        this.mailBody = mailBody;
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public EmailData() {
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
