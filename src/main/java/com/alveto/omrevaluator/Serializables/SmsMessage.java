/*
 * Copies one message's phone number, text, roll number and sent flag out of an SmsListDataModel,
 * together with a template id. The constructor marks the text as unicode when it holds any
 * character above 127. getCredits uses that flag to pick the characters-per-credit size.
 */
package com.alveto.omrevaluator.Serializables;

import com.alveto.omrevaluator.adapters.DataModels.SmsListDataModel;

import java.io.Serializable;

public class SmsMessage implements Serializable {
    public String phoneNo;
    public String message;
    public int rollNo;
    public boolean isSmsSent;
    public int templateId;
    public boolean unicode;

    public SmsMessage(SmsListDataModel smsListDataModel, int templateId) {
        this.templateId = templateId;
        this.phoneNo = smsListDataModel.getPhoneNo();
        this.message = smsListDataModel.getMessage();
        this.rollNo = smsListDataModel.getRollNo();
        this.isSmsSent = smsListDataModel.isSmsSent();
        // A null message counts as unicode, because isEnglish returns false for null.
        this.unicode = !isEnglish(message);
    }

    private static boolean isEnglish(String text)
    {
        if (text == null)
            return false;
        for (char c : text.toCharArray())
        {
            // any character outside ASCII means the text is not plain English
            if (c > 127)
                return false;
        }
        return true;
    }


    /**
     * Credits are length / size + 1, with size 70 for unicode and 160 otherwise: 150 ASCII
     * characters give 0 + 1 = 1, exactly 160 give 2, and 70 unicode characters give 2. A null
     * message throws here.
     */
    public int getCredits(){
        if(unicode)
            return (message.length()/70) + 1;
        else
            return (message.length()/160) + 1;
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

    /**
     * Neither this setter nor setMessage recomputes the other value, so getCredits uses whatever
     * pair is current.
     */
    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }
}
