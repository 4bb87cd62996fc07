/*
 * Holds an id plus three string payloads, data, userData and configData, which are set by the
 * four-argument constructor and then only read; the no-argument constructor leaves all of them
 * null.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String id;
    private String data;

    private String userData;
    private String configData;

    public UserProfile(String id, String data, String userData, String configData) {
        this.id = id;
        this.data = data;
        this.userData = userData;
        this.configData = configData;
    }

    public UserProfile() {
    }

    public String getConfigData() {
        return configData;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getUserData() {
        return userData;
    }
}
