/*
 * Packages an email id, a two-dimensional string table, a subject name, an integer app version and
 * a user name. All are fixed at construction and read through getters.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class ResultData implements Serializable {
    private String emailId;
    private String[][] data;
    private String subjectName;
    private int appVersion;
    private String userName;

    public ResultData(String emailId, String[][] data, String subjectName, int appVersion, String userName) {
        this.emailId = emailId;
        // The array is stored by reference, and getData returns that same array, so a change to
        // its cells through any holder is seen by every holder.
        this.data = data;
        this.subjectName = subjectName;
        this.appVersion = appVersion;
        this.userName = userName;
    }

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
