package unnamed;

/**
 * Page size limits for TemplateBuilder.buildTemplate, in sheet rows (grid units down the page)
 * and page columns. The build starts at currentRowLimit by currentColumnCount and grows up to
 * rowLimit by columnCount. GenerateTemplateActivity sets all four from isDefaultLayout before each
 * build: the default is 6 by 2 (3 with header instructions) growing to 61 by 5, while a size the
 * user picked starts at, and so is tried only at, its limits.
 */
public class LayoutConfig {
    public int currentRowLimit;
    public int rowLimit;
    public int currentColumnCount;
    public int columnCount;
    public boolean isDefaultLayout;

    public LayoutConfig(int currentRowLimit, int rowLimit, int currentColumnCount, int columnCount, boolean isDefaultLayout) {
        this.currentRowLimit = currentRowLimit;
        this.rowLimit = rowLimit;
        this.currentColumnCount = currentColumnCount;
        this.columnCount = columnCount;
        this.isDefaultLayout = isDefaultLayout;
    }
}
