/*
 * Holds the row and column counts for a matrix question. The empty constructor keeps 4 and 5, the
 * same fallback LabelProfile uses when a payload cannot be parsed, which gives 20 cells.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class MatrixOptionPayload implements Serializable {
    public int primaryOptions = 4;
    public int secondaryOptions = 5;

    public MatrixOptionPayload(int primaryOptions, int secondaryOptions) {
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
    }

    public MatrixOptionPayload(){
    }
}
