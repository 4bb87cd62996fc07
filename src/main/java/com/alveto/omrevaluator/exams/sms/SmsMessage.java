/*
 * Carries one outgoing SMS, with its phone number, text, roll number, template id and sent flag
 * copied from a list data model. The constructor marks the text as Unicode when any character lies
 * outside ASCII, and getCredits uses that flag to count message parts.
 */
package com.alveto.omrevaluator.exams.sms;

import java.io.Serializable;

public class SmsMessage implements Serializable {

    boolean isSmsSent;
    String message;
    String phoneNo;
    int templateId;
    int rollNo;
    boolean unicode;

    public SmsMessage(SmsListDataModel smsModel, int templateId) {
        this.templateId = templateId;
        phoneNo = smsModel.getPhoneNo();
        message = smsModel.getMessage();
        rollNo = smsModel.getRollNo();
        isSmsSent = smsModel.isSmsSent();
        unicode = !isEnglish(message);
    }

    /**
     * Returns false for null, which makes the constructor set unicode to true; otherwise returns
     * true only if every char is in 0 to 127.
     */
    private static boolean isEnglish(String text) {
        if(text==null)
            return false;
        char[] chars = text.toCharArray();

        for (char c : chars) {
            if ((int)c > 127) // 127 is the last ASCII code
                return false;
        }
        return true;
    }

    public int getCredits() {
        // Integer division plus one: 100 ASCII chars give 0 + 1 = 1 credit, and 150 Unicode chars
        // give 150 / 70 = 2, so 3 credits.
        int credits = unicode ? message.length() / 70 : message.length() / 160;
        return credits+1;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getRollNo() {
        return rollNo;
    }

    public boolean isSmsSent() {
        return isSmsSent;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }
}
