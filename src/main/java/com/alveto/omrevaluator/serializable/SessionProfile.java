/*
 * Holds four strings, an id, data, config data and a config id, which are set by the four-argument
 * constructor and then only read; the no-argument constructor leaves all four null.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class SessionProfile implements Serializable {

    private String id;
    private String data;
    private String configData;
    private String configId;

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
