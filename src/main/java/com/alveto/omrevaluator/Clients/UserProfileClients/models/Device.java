/*
 * Holds one device record as a plain serializable value: five public fields that callers can read
 * and write directly or through the matching getters and setters, with no validation or derived
 * state.
 */
package com.alveto.omrevaluator.Clients.UserProfileClients.models;

import java.io.Serializable;

public class Device implements Serializable {
    public String deviceId;
    public long lastUpdate;
    public String platform;
    public String info;
    public String fcmId;


    /**
     * The empty constructor leaves every String field null and lastUpdate at 0 until they are
     * assigned.
     */
    public Device() {
    }

    /**
     * Stores each argument exactly as given; nulls are accepted and nothing is checked.
     */
    public Device(String deviceId, long lastUpdate, String platform, String info, String fcmId) {
        this.deviceId = deviceId;
        this.lastUpdate = lastUpdate;
        this.platform = platform;
        this.info = info;
        this.fcmId = fcmId;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getFcmId() {
        return fcmId;
    }

    public String getInfo() {
        return info;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getPlatform() {
        return platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
