/*
 * One labelled field in a sheet header, with its width given by one of four size categories.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class HeaderLabel implements Serializable {

    public enum Size {
        SMALL, MEDIUM, LARGE, FULLWIDTH
    }

    public Size size;
    public String label;

    public HeaderLabel(Size size, String label) {
        this.size = size;
        this.label = label;
    }
}
