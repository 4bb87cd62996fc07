/*
 * Holds four strings: an id, a data payload, a config payload and a config id. They are set by the
 * four-argument constructor and read through getters; the empty constructor leaves all of them
 * null.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class SessionProfile implements Serializable {
    private String id;
    private String data;
    private String configData;
    private String configId;

    /**
     * configData comes before configId, and both are strings, so swapping them compiles silently.
     */
    public SessionProfile(String id, String data, String configData, String configId) {
        this.id = id;
        this.data = data;
        this.configData = configData;
        this.configId = configId;
    }

    public SessionProfile() {
    }

    public String getConfigData() {
        return configData;
    }

    public String getConfigId() {
        return configId;
    }

    public String getData() {
        return data;
    }


    public String getId() {
        return id;
    }
}
