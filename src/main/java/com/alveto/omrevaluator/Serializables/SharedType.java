/*
 * Enum with three constants, PRIVATE, PUBLIC and SHARED, and no fields or methods.
 */
package com.alveto.omrevaluator.Serializables;

public enum SharedType {
    PRIVATE,
    PUBLIC,
    SHARED
}
