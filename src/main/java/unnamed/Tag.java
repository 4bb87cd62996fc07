/*
 * Immutable holder of a label whose toString wraps it in angle brackets, so "b" becomes "<b>".
 */
package unnamed;

public final class Tag {
    public final String label;

    public Tag(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "<" + this.label + ">";
    }
}
