package unnamed;

/**
 * This represents the pdf border style object.
 *
 */
public class PdfBorderStyle implements Copyable {
    /**
     * Values for the style entry: S means solid and D means dashed.
     */
    public static final String SOLID_STYLE = "S";
    public static final String DASH_STYLE = "D";

    private final CosDictionary dictionary;

    /**
     * Constructor that takes a dictionary.
     *
     * @param dict the dictionary for this border style
     */
    public PdfBorderStyle(CosDictionary dict) {
        dictionary = dict;
    }

    /**
     * Default constructor.
     */
    public PdfBorderStyle() {
        dictionary = new CosDictionary();
    }

    /**
     * @return The dictionary backing this border style.
     */
    @Override
    public CosDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Get the dashed pattern.
     * <p>
     * Reads the dash entry of the dictionary, storing a default one when it is missing.
     *
     * @return A dash pattern built from a copy of the dash entry.
     */
    public PdfDashPattern getDashPattern() {
        // Reading a missing dash entry creates one with a single default element and stores it, so
        // this getter writes to the dictionary.
        PdfArray dp = (PdfArray) dictionary.getDictionaryObject(CosNames.DASH);

        if (dp == null) {
            dp = new PdfArray();
            dp.add(PdfName.DEFAULT_DASH_ENTRY);
            dictionary.setItem(CosNames.DASH, dp);
        }
        // The elements of the stored array are copied into a new array, and the pattern is
        // built from it with 0 as its second argument.
        PdfArray copy = new PdfArray();
        copy.addAll(dp);

        return new PdfDashPattern(copy, 0);
    }

    /**
     * Set the width of this border style.
     *
     * @param w The new width of this border.
     */
    public void setWidth(float w) {
        dictionary.setFloat(CosNames.WIDTH, w);
    }

    /**
     * Set the line style of this border style.
     *
     * @param s the line stroke style
     */
    public void setStyle(String s) {
        dictionary.setName(CosNames.STYLE, s);
    }

    /**
     * Get the width of this border style.
     *
     * @return The width of this border.
     */
    public float getWidth() {
        // A missing width reads as 1, and a missing style reads as solid (S).
        return dictionary.getFloat(CosNames.WIDTH, 1);
    }

    /**
     * Get the line style of this border style.
     *
     * @return the line stroke style
     */
    public String getStyle() {
        return dictionary.getNameAsString(CosNames.STYLE, SOLID_STYLE);
    }

    /**
     * Set the dashed pattern.
     *
     * @param dash the dash array, can be null to remove it
     */
    public void setDashPattern(PdfArray dash) {
        if (dash == null) {
            dash = null;
        }
        dictionary.setItem(CosNames.DASH, dash);
    }


    /**
     * Get the border of this border style.
     *
     * Creates and stores a default border array when none is present.
     *
     * @return The border built from the border array.
     */
    public PdfBorder getBorder() {
        // Reading a missing border creates a three-element default array and stores it, so this
        // getter also writes to the dictionary.
        PdfArray ba = (PdfArray) dictionary.getDictionaryObject(CosNames.BORDER);

        if (ba == null) {
            ba = new PdfArray();
            ba.add(PdfName.DEFAULT_BORDER_ENTRY);
            ba.add(PdfName.DEFAULT_BORDER_ENTRY);
            ba.add(PdfName.DEFAULT_BORDER_ENTRY);
            dictionary.setItem(CosNames.BORDER, ba);
        }

        // The array entries are turned into floats for the border, which also gets the shared
        // default settings.
        return new PdfBorder(ba.toFloatArray(), BorderDefaults.DEFAULT);
    }

    /**
     * Set the border property.
     *
     * Stores the border's array, or removes the entry when the border is null.
     *
     * @param border The new border structure.
     */
    public void setBorder(PdfBorder border) {
        PdfArray ba = null;
        if (border != null) {
            ba = border.getArray();
        }
        dictionary.setItem(CosNames.BORDER, ba);
    }
}
