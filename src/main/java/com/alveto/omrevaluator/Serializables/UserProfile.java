/*
 * Holds four strings, id, data, userData and configData, set together by the constructor and read
 * through getters; the empty constructor leaves them null.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String id;
    private String data;
    private String userData;
    private String configData;

    /**
     * There is no config id here, unlike SessionProfile; userData sits between data and
     * configData, all strings, so misordering compiles silently.
     */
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
