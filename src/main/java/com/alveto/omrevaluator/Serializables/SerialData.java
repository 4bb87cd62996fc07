/*
 * Pairs an integer id with an int array; both can be replaced through setters.
 */
package com.alveto.omrevaluator.Serializables;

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

    /**
     * Returns the stored array itself, so writes through it show up in this object.
     */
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
