/*
 * Serializable payload for a spreadsheet request; SmsActivity fills it with TYPE 0, a header-first
 * string grid and a sanitized file name, then copies its fields into ResultData.
 */
package com.alveto.omrevaluator.exams.models;

import java.io.Serializable;

public class MessageResultExcel implements Serializable{
    public String emailId;
    public int TYPE;
    public String[][] data;
    public String subjectName;
    public int appVersion;

    public MessageResultExcel(String emailId, int TYPE, String[][] data, String subjectName, int appVersion) {
        this.emailId = emailId;
        this.TYPE = TYPE;
        this.data = data;
        this.subjectName = subjectName;
        this.appVersion = appVersion;
    }
}
