/*
 * Checked, message-less signal that the content does not fit the grid.
 */
package com.alveto.omrevaluator.Template;

public class TemplateSizeTooSmallException extends Exception {
}
