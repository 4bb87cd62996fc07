/*
 * An abstract number-and-source pair; create returns a NumberedItemImpl, and getSourceLabel reads
 * the label through getSource.
 */
package unnamed;

public abstract class NumberedItem {
    public abstract int getNumber();
    public abstract ItemSource2 getSource();
    public static NumberedItem create(int n, ItemSource2 s) {
        return new NumberedItemImpl(n, s);
    }
    public Label getSourceLabel() {
        return getSource().getLabel();
    }
}
