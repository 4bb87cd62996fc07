/*
 * Three public string fields, data, idData and id, are set by the constructor or left null by the
 * empty one, and are read through plain getters.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class ResultDownloadData implements Serializable {
    public String data;
    public String idData;
    public String id;

    public ResultDownloadData(String data, String idData, String id) {
        this.data = data;
        this.idData = idData;
        this.id = id;
    }

    public ResultDownloadData() {
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getIdData() {
        return idData;
    }
}
