/*
 * Abstract base with no state; the marker constructor only delegates to the no-argument one.
 */
package unnamed;

public abstract class EmptyBase {
    public EmptyBase() {
    }

    public EmptyBase(ConstructorMarker $constructor_marker) {
        this();
    }
}
