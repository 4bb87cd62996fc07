package unnamed;

/**
 * Fixed spinner entries of the template screens.
 */
public class GridOptions {

    /**
     * Header label sizes in the order of HeaderLabel.Size, which CustomHeaderActivity's
     * sizeFromIndex and indexFromSize rely on.
     */
    public static final String[] headerLabelSizes = {"Small", "Medium", "Large", "Full width"};
}
