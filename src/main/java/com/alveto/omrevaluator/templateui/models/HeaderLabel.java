/*
 * Pairs a header field's text with one of four width sizes.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class HeaderLabel implements Serializable {
    public static enum Size {SMALL, MEDIUM, LARGE, FULLWIDTH};

    public Size size;
    public String label;

    public HeaderLabel(Size size, String label) {
        this.size = size;
        this.label = label;
    }

}
