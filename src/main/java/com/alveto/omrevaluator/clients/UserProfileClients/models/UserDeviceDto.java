/*
 * Describes one device of a user: user and device ids, a token string, a platform name and an
 * integer app version, held as public fields that callers read and write directly.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import java.io.Serializable;

public class UserDeviceDto implements Serializable {

    public String userId;
    public String deviceId;
    public String deviceToken;
    public String platform;

    public int appVersion;

    /**
     * Leaves every string null and appVersion zero until the fields are assigned.
     */
    public UserDeviceDto() {
    }

    public UserDeviceDto(String userId, String deviceId, String deviceToken, String platform, int appVersion) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.platform = platform;
        this.appVersion = appVersion;
    }
}
