/*
 * Carries a two-dimensional table of strings with the email id, subject name, user name and
 * integer app version it belongs to; the private fields are set only by the full constructor and
 * read through getters.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class ResultData implements Serializable {
    private String emailId;
    /**
     * The row and column layout is whatever the caller built; getData returns this same array, so
     * edits made through it change this instance.
     */
    private String[][] data;
    private String subjectName;
    private int appVersion;
    private String userName;

    public ResultData(String emailId, String[][] data, String subjectName, int appVersion, String userName) {
        this.emailId = emailId;
        this.data = data;
        this.subjectName = subjectName;
        this.appVersion = appVersion;
        this.userName = userName;
    }

    /**
     * Leaves every reference field null and appVersion at 0.
     */
    public ResultData() {
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String[][] getData() {
        return data;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getUserName() {
        return userName;
    }
}
