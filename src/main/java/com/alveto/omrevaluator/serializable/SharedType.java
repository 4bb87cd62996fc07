/*
 * Enumerates three values; their ordinals follow declaration order, with PRIVATE at 0.
 */
package com.alveto.omrevaluator.serializable;

public enum SharedType {
    PRIVATE, PUBLIC, SHARED
}
