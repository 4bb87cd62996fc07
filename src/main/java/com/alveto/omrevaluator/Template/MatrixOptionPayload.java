/*
 * Holds a matrix question's primary and secondary option counts; the no-argument constructor gives
 * the 4 by 5 default that LabelProfile also uses.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class MatrixOptionPayload implements Serializable {
    public int primaryOptions;
    public int secondaryOptions;

    public MatrixOptionPayload(){
        primaryOptions = 4;
        secondaryOptions = 5;
    }

    public MatrixOptionPayload(int primaryOptions, int secondaryOptions){
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
    }
}
