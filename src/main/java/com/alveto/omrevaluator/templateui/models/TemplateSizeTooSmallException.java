/*
 * Checked exception signalling that the template cannot fit the chosen sheet size.
 */
package com.alveto.omrevaluator.templateui.models;

public class TemplateSizeTooSmallException extends Exception {
    public TemplateSizeTooSmallException() {
        super();
    }
}
