/*
 * Serializable account record with an id, a user id, a teacher allowance, an account type and a
 * storage expiry counted in minutes since the epoch. From that expiry it derives a printable date
 * and a renewal-due flag. The no-argument constructor plus setters let it be filled field by
 * field.
 */
package com.alveto.omrevaluator.Serializables.ResponseModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppUtils;

public class PurchaseAccount implements Serializable {
    private String id;
    private String uid;
    private int storageExpMinutes;
    private int teachersCount;
    private String accountType;

    public PurchaseAccount() {
    }

    public PurchaseAccount(String id, String uid, int storageExpMinutes, int teachersCount, String accountType) {
        this.id = id;
        this.uid = uid;
        this.storageExpMinutes = storageExpMinutes;
        this.teachersCount = teachersCount;
        this.accountType = accountType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getExpiryDate()
    {
        // Casting to long before multiplying keeps the product from overflowing int: 30,000,000
        // minutes times 60,000 is 1.8 trillion milliseconds, far beyond the int range.
        long millis = ((long) storageExpMinutes * 60000);
        // SimpleDateFormat uses the JVM's default time zone, so the same minute count can print as
        // a different day in different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(new Date(millis));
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

    public boolean isRenewDue()
    {
        // Difference in minutes between expiry and AppUtils.currentMinutes(); 60*24*30 is 43,200,
        // thirty days of minutes, so the result is true only while expiry is 1 to 43,199 minutes
        // ahead, and false once it has passed.
        int daysLeft = storageExpMinutes - AppUtils.currentMinutes();
        return daysLeft > 0 && daysLeft < (60 * 24 * 30);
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
