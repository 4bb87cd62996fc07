package unnamed;

import java.util.Arrays;

/**
 * The PageBox class represents a rectangle used to specify the size of a page in a PDF,
 * stored as an array of lower left x, lower left y, upper right x and upper right y.
 */
public class PageBox implements PdfObjectHolder {

    /**
     * This object represents the size of an US Letter Paper size
     */
    public static final PageBox LETTER = new PageBox(612f, 792f);

    /**
     * This object represents the size of an US Legal Paper size
     */
    public static final PageBox LEGAL = new PageBox(612f, 1008f);

    /**
     * This object represents the size of an A0 Paper size
     */
    public static final PageBox A0 = new PageBox(2383.937f, 3370.3938f);

    /**
     * This object represents the size of an A1 Paper size
     */
    public static final PageBox A1 = new PageBox(1683.7795f, 2383.937f);

    /**
     * This object represents the size of an A2 Paper size
     */
    public static final PageBox A2 = new PageBox(1190.5513f, 1683.7795f);

    /**
     * This object represents the size of an A3 Paper size
     */
    public static final PageBox A3 = new PageBox(841.8898f, 1190.5513f);

    /**
     * This object represents the size of an A4 Paper size
     */
    public static final PageBox A4 = new PageBox(595.27563f, 841.8898f);

    /**
     * This object represents the size of an A5 Paper size
     */
    public static final PageBox A5 = new PageBox(419.52756f, 595.27563f);

    /**
     * This object represents the size of an A6 Paper size
     */
    public static final PageBox A6 = new PageBox(297.63782f, 419.52756f);

    /**
     * Holds lower left x, lower left y, upper right x and upper right y. The getters and setters
     * read by index, so this order must hold.
     */
    public final PdfArray coords;

    /**
     * @param x      the lower left x coordinate
     * @param y      the lower left y coordinate
     * @param width  the width of the box
     * @param height the height of the box
     */
    public PageBox(float x, float y, float width, float height) {
        // Stores corners, not sizes: (10, 20, 100, 50) becomes [10, 20, 110, 70].
        this.coords = new PdfArray();
        this.coords.add(new PdfFloat(x));
        this.coords.add(new PdfFloat(y));
        this.coords.add(new PdfFloat(x + width));
        this.coords.add(new PdfFloat(y + height));
    }

    /**
     * @param width  the width of the page
     * @param height the height of the page
     */
    public PageBox(float width, float height) {
        this(0, 0, width, height);
    }

    public PageBox() {
        this(0, 0, 0, 0);
    }

    public PageBox(PdfArray source) {
        // Fewer than four entries are padded with 0 and extras are ignored. [5, 7] therefore
        // becomes [0, 0, 5, 7].
        float[] corners = Arrays.copyOf(source.toFloatArray(), 4);
        this.coords = new PdfArray();
        // The corners may come in any order; taking min and max keeps left <= right and bottom <=
        // top.
        this.coords.add(new PdfFloat(Math.min(corners[0], corners[2])));
        this.coords.add(new PdfFloat(Math.min(corners[1], corners[3])));
        this.coords.add(new PdfFloat(Math.max(corners[0], corners[2])));
        this.coords.add(new PdfFloat(Math.max(corners[1], corners[3])));
    }

    /**
     * @return the x coordinate of the lower left corner of this page
     */
    public float getLeft() {
        return ((PdfNumber) this.coords.getObject(0)).floatValue();
    }

    @Override
    public PdfBase getPdfObject() {
        // Returns the array this box itself reads and writes, so changes made to it show up in the
        // getters.
        return this.coords;
    }

    /**
     * @return the y coordinate of the lower left corner of this page
     */
    public float getBottom() {
        return ((PdfNumber) this.coords.getObject(1)).floatValue();
    }

    /**
     * @return the x coordinate of the upper right corner of this page
     */
    public float getRight() {
        return ((PdfNumber) this.coords.getObject(2)).floatValue();
    }

    /**
     * @return the position of the top boundary of the page
     */
    public float getTop() {
        return ((PdfNumber) this.coords.getObject(3)).floatValue();
    }

    /**
     * Negative if a setter has put right below left.
     */
    public float getWidth() {
        return this.getRight() - this.getLeft();
    }

    /**
     * @return the height of the PDF page
     */
    public float getHeight() {
        return this.getTop() - this.getBottom();
    }

    /**
     * Setter for the left side coordinate of this PageBox.
     *
     * @param left the new coordinate
     */
    public void setLeft(float left) {

        // The setters do not reorder corners, unlike the PdfArray constructor.
        this.coords.set(0, new PdfFloat(left));
    }

    /**
     * Setter for the coordinate of the bottom side.
     *
     * @param bottom the new coordinate
     */
    public void setBottom(float bottom) {
        this.coords.set(1, new PdfFloat(bottom));
    }

    /**
     * Setter for the coordinate of the right side of this PageBox.
     *
     * @param right the new coordinate
     */
    public void setRight(float right) {
        this.coords.set(2, new PdfFloat(right));
    }

    /**
     * Setter for the coordinate of the top side of this PageBox.
     *
     * @param top the new coordinate
     */
    public void setTop(float top) {
        this.coords.set(3, new PdfFloat(top));
    }

    @Override
    public String toString() {
        return "[" + this.getLeft() + "," + this.getBottom() + "," + this.getRight() + "," + this.getTop() + "]";
    }
}
