/*
 * Pairs an integer id with an int array, both readable and replaceable through getters and
 * setters; the no-argument constructor leaves the id at 0 and the array null.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class SerialData implements Serializable {
    private int id;
    private int[] stream;

    public SerialData(int id, int[] stream) {
        this.id = id;
        this.stream = stream;
    }

    public SerialData() {
    }

    public int getId() {
        return id;
    }

    public int[] getStream() {
        return stream;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStream(int[] stream) {
        this.stream = stream;
    }
}
