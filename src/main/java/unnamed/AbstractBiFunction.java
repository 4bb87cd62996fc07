/*
 * An empty abstract base for raw, untyped BiFunction implementations.
 */
package unnamed;

import java.util.function.BiFunction;

public abstract class AbstractBiFunction implements BiFunction {
}
