/*
 * A checked exception with no fields or constructors of its own, so instances carry no message or
 * cause.
 */
package com.alveto.omrevaluator.templateui.scanner;

public class ScanningException extends Exception {
}
