/*
 * Holds values for a report mail: student address, cc address, subject, student name and an
 * integer app version. They are set by the constructor and read by getters, though the public
 * fields can also be reassigned directly.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class ReportData implements Serializable {
    public String studentMail;
    public String ccMail;
    public String mailSubject;
    /**
     * Kept as an int here, whereas UserAccount stores its app version as a String.
     */
    public int appVersion;
    public String studentName;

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
