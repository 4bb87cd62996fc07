package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

/**
 * Grid of one sheet page: rows grid units down the page and columns page columns across, with
 * one width in bubbles per column (columnWidthInBubbles.length is columns). The array is kept by
 * reference, so TemplateBuilder widens columns through getColumnWidthInBubbles.
 */
public class PageLayout implements Serializable {
    private int rows;
    private int columns;
    private int[] columnWidthInBubbles;

    public PageLayout(int rows, int columns, int[] columnWidthInBubbles) {
        this.rows = rows;
        this.columns = columns;
        this.columnWidthInBubbles = columnWidthInBubbles;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int[] getColumnWidthInBubbles() {
        return columnWidthInBubbles;
    }
}
