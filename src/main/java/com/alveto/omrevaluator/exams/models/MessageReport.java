/*
 * Serializable holder for one emailed report: the recipient and copy addresses, a numeric type,
 * raw bytes, a subject line, the app version and the student's name, all set once by the
 * constructor.
 */
package com.alveto.omrevaluator.exams.models;

import java.io.Serializable;

public class MessageReport implements Serializable{
    public String emailId;
    public String ccEmailID;
    public int TYPE;
    public byte[] data;
    public String mailSubject;
    public int appVersion;
    public String studentName;

    public MessageReport(String emailId, String ccEmailID, int TYPE, byte[] data, String mailSubject, int appVersion, String studentName) {
        this.emailId = emailId;
        this.ccEmailID = ccEmailID;
        this.TYPE = TYPE;
        this.data = data;
        this.mailSubject = mailSubject;
        this.appVersion = appVersion;
        this.studentName = studentName;
    }

}
