/*
 * Holds app id, device model, session SDK version, OS version, log environment and Android app
 * info as one value. Every field is set once in the constructor, after each argument is passed to
 * Preconditions4.e. equals, hashCode and toString all use the same six fields, so two instances
 * built from equal arguments behave as the same key in hash-based collections.
 */
package unnamed;

import com.google.firebase.sessions.LogEnvironment;

/**
 * Immutable holder of the application and device information used for sessions.
 */
public final class SessionApplicationInfo {
    public final AndroidAppInfo androidAppInfo;
    public final String appId;
    public final String deviceModel;
    public final LogEnvironment logEnvironment;
    public final String osVersion;
    public final String sessionSdkVersion;

    public SessionApplicationInfo(String appId, String deviceModel, String sessionSdkVersion, String osVersion, LogEnvironment logEnvironment, AndroidAppInfo androidAppInfo) {
        Preconditions4.e(appId, "appId");
        Preconditions4.e(deviceModel, "deviceModel");
        Preconditions4.e(sessionSdkVersion, "sessionSdkVersion");
        Preconditions4.e(osVersion, "osVersion");
        Preconditions4.e(logEnvironment, "logEnvironment");
        Preconditions4.e(androidAppInfo, "androidAppInfo");
        this.appId = appId;
        this.deviceModel = deviceModel;
        this.sessionSdkVersion = sessionSdkVersion;
        this.osVersion = osVersion;
        this.logEnvironment = logEnvironment;
        this.androidAppInfo = androidAppInfo;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionApplicationInfo)) {
            return false;
        }
        SessionApplicationInfo sessionApplicationInfo = (SessionApplicationInfo) other;
        // The four strings and androidAppInfo are compared through Preconditions4.a, while
        // logEnvironment is compared by reference with !=; any difference returns false.
        if (!Preconditions4.a(this.appId, sessionApplicationInfo.appId) || !Preconditions4.a(this.deviceModel, sessionApplicationInfo.deviceModel) || !Preconditions4.a(this.sessionSdkVersion, sessionApplicationInfo.sessionSdkVersion) || !Preconditions4.a(this.osVersion, sessionApplicationInfo.osVersion) || this.logEnvironment != sessionApplicationInfo.logEnvironment || !Preconditions4.a(this.androidAppInfo, sessionApplicationInfo.androidAppInfo)) {
            return false;
        }
        return true;
    }

    public final AndroidAppInfo getAndroidAppInfo() {
        return this.androidAppInfo;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final LogEnvironment getLogEnvironment() {
        return this.logEnvironment;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final String getSessionSdkVersion() {
        return this.sessionSdkVersion;
    }

    @Override
    public int hashCode() {
        // Folds the six field hashes left to right with multiplier 31; if every field hash were 1
        // the result is ((((1·31+1)·31+1)·31+1)·31+1)·31+1 = 29583456. Overflow wraps as normal
        // int arithmetic.
        return ((((this.appId.hashCode() * 31 + this.deviceModel.hashCode()) * 31 + this.sessionSdkVersion.hashCode()) * 31 + this.osVersion.hashCode()) * 31 + this.logEnvironment.hashCode()) * 31
                + this.androidAppInfo.hashCode();
    }

    @Override
    public String toString() {
        // Output starts with "ApplicationInfo(" rather than the class name, lists the fields in
        // constructor-like order and ends with ')'.
        StringBuilder sb = new StringBuilder("ApplicationInfo(appId=");
        sb.append(this.appId).append(", deviceModel=").append(this.deviceModel).append(", ");
        sb.append("sessionSdkVersion=").append(this.sessionSdkVersion).append(", osVersion=").append(this.osVersion).append(", ");
        sb.append("logEnvironment=").append(this.logEnvironment).append(", androidAppInfo=").append(this.androidAppInfo).append(')');
        return sb.toString();
    }
}
