/*
 * Checked exception with no fields or message of its own, so callers must catch or declare it.
 */
package com.alveto.omrevaluator.NewScanner;

public class ScanningException extends Exception {
}
