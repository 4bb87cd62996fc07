/*
 * Holds a student mail, a cc mail, a subject, an integer app version and a student name. All are
 * set only through the constructor and read through getters, since the class has no setters.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class ReportData implements Serializable {
   String studentMail;
   String ccMail;
   String mailSubject;
   /**
    * Stored as an int, whereas UserAccount keeps its app version as a String.
    */
   int appVersion;
   String studentName;

    public ReportData(String studentMail, String ccMail, String mailSubject, int appVersion, String studentName) {
        this.studentMail = studentMail;
        this.ccMail = ccMail;
        this.mailSubject = mailSubject;
        this.appVersion = appVersion;
        this.studentName = studentName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getCcMail() {
        return ccMail;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getStudentMail() {
        return studentMail;
    }

    public String getStudentName() {
        return studentName;
    }
}
