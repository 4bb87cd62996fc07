/*
 * Holds a purchased account's ids, teacher count, account type and storage expiry, which
 * getExpiryDate treats as a count of minutes since the Unix epoch. The expiry checks subtract
 * OmrEvaluatorUtils.getCurrentMinutes(), so that value must count minutes from the same origin.
 * The no-argument constructor and setters let the object be filled one field at a time.
 */
package com.alveto.omrevaluator.serializable.ResponseModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.OmrEvaluatorUtils;

public class PurchaseAccount implements Serializable {

    private String id;
    private String uid;
    private int storageExpMinutes;
    private int teachersCount;
    private String accountType;

    public PurchaseAccount(String id, String uid, int storageExpMinutes, int teachersCount, String accountType) {
        this.id = id;
        this.uid = uid;
        this.storageExpMinutes = storageExpMinutes;
        this.teachersCount = teachersCount;
        this.accountType = accountType;
    }

    public PurchaseAccount() {
    }

    public String getAccountType() {
        return accountType;
    }

    public String getExpiryDate(){
        // The cast to long comes before the multiplication because an int product would overflow
        // for any expiry past 35,791 minutes, which is under 25 days after the epoch.
        long purchaseTime=(long)storageExpMinutes*60*1000;
        // SimpleDateFormat uses the JVM's default time zone, so the printed day can differ between
        // zones when the expiry falls near midnight.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(purchaseTime));
    }

    public String getId() {
        return id;
    }

    public int getStorageExpMinutes() {
        return storageExpMinutes;
    }

    public int getTeachersCount() {
        return teachersCount;
    }

    public String getUid() {
        return uid;
    }

    public boolean isExpired() {
        // With exactly zero minutes left the account is not expired, and isRenewDue also returns
        // false.
        int remainingMinutes=storageExpMinutes-OmrEvaluatorUtils.getCurrentMinutes();
        return remainingMinutes < 0;
    }

    // Renewal is due when fewer than 43200 minutes (30 days) remain before expiry
    public boolean isRenewDue() {
        int remainingMinutes=storageExpMinutes-OmrEvaluatorUtils.getCurrentMinutes();
        return remainingMinutes > 0 && remainingMinutes < 12*3600;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStorageExpMinutes(int storageExpMinutes) {
        this.storageExpMinutes = storageExpMinutes;
    }

    public void setTeachersCount(int teachersCount) {
        this.teachersCount = teachersCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
