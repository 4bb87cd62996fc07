package com.alveto.omrevaluator.serializable.ExmVersions;

import java.io.Serializable;

/**
 * The outer model of an .exm file: the file version, the key of the inner data, and the inner
 * exam data as encrypted JSON.
 */
public class ExamFileModel implements Serializable {
    private int version;
    private String key;
    private String jsonData;

    public ExamFileModel(int version, String key, String jsonData) {
        this.version = version;
        this.key = key;
        this.jsonData = jsonData;
    }

    public int getVersion() {
        return version;
    }

    public String getKey() {
        return key;
    }

    public String getJsonData() {
        return jsonData;
    }
}
