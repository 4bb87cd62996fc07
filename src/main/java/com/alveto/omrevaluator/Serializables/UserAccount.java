/*
 * Read-only snapshot of a user and device. It holds five usage counters (scanSave, scanCancel,
 * emailSent, smsSent, syncMinutes) and two image-scan counts. It also holds identity and
 * environment strings: id, country, name, Android and app versions, fcmId, deviceId, city and
 * organization. All sixteen fields are set by one constructor and exposed only through getters,
 * with no setters and no empty constructor.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class UserAccount implements Serializable {
    private String id;
    private int scanSave;
    private int scanCancel;
    private int emailSent;
    private int smsSent;
    private int syncMinutes;

    /**
     * Counted separately from scanSave and scanCancel; nothing here relates the two pairs.
     */
    private int imageScan;
    private int imageScanError;

    private String country;
    private String name;
    private String androidVersion;
    /**
     * Kept as a String here, whereas ReportData and ResultData carry an int appVersion.
     */
    private String appVersion;
    private String fcmId;

    private String deviceId;
    private String city;
    private String organization;


    /**
     * Arguments are positional and many share a type, so order matters. It runs id, then the seven
     * int counters from scanSave to imageScanError, then the eight strings from country to
     * organization. Swapping two of the same type compiles without error.
     */
    public UserAccount(String id, int scanSave, int scanCancel, int emailSent, int smsSent, int syncMinutes, int imageScan, int imageScanError, String country, String name, String androidVersion, String appVersion, String fcmId, String deviceId, String city, String organization) {
        this.id = id;
        this.scanSave = scanSave;
        this.scanCancel = scanCancel;
        this.emailSent = emailSent;
        this.smsSent = smsSent;
        this.syncMinutes = syncMinutes;
        this.imageScan = imageScan;
        this.imageScanError = imageScanError;
        this.country = country;
        this.name = name;
        this.androidVersion = androidVersion;
        this.appVersion = appVersion;
        this.fcmId = fcmId;
        this.deviceId = deviceId;
        this.city = city;
        this.organization = organization;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEmailSent() {
        return emailSent;
    }

    public String getFcmId() {
        return fcmId;
    }

    public String getId() {
        return id;
    }

    public int getImageScan() {
        return imageScan;
    }

    public int getImageScanError() {
        return imageScanError;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }


    public int getScanCancel() {
        return scanCancel;
    }

    public int getScanSave() {
        return scanSave;
    }

    public int getSmsSent() {
        return smsSent;
    }

    public int getSyncMinutes() {
        return syncMinutes;
    }
}
