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

    /**
     * Custom layout sizes: columns, and rows in blocks of five (a height h gives h * 5 + 1 rows; 12
     * gives the 61 rows of the default layout). GridSizeDialog and GenerateTemplateActivity parse
     * them as integers.
     */
    public static final String[] WIDTHS = {"2", "3", "4", "5", "6"};
    public static final String[] HEIGHTS = {"4", "5", "6", "7", "8", "9", "10", "11", "12"};

    /**
     * What a tap on a custom grid cell places, by position: 0 an answer option, 1 a question-type
     * label, 2 a text label (CustomTemplateActivity's cell click listener).
     */
    public static final String[] typeNames = {"Question", "Question label", "Text label"};

    /**
     * Question types in the order of SectionEditor.getQuestionType.
     */
    public static final String[] questionTypes = {"True / False", "3 options", "4 options", "5 options",
            "6 options", "8 options", "10 options", "Matrix", "Decimal"};

    /**
     * Which optional answers count: the values ResultCalculator.markExcessOptional switches on.
     */
    public static final String[] attemptBy = {"Max Marks", "Min Marks"};
}
