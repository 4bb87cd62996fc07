package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

/**
 * Printed text on the sheet at a 1-based row and column of a page, placed the same way as an
 * AnswerOption. The renderer draws text only for TEXT labels; the other types take their text
 * from the LabelProfile.
 */
public class SheetLabel implements Serializable {

    public enum LableType {
        TEXT,
        SET_LABEL,
        ROLL_LABEL,
        OPTION_TRUEORFALSE,
        OPTION_ABC,
        OPTION_ABCD,
        OPTION_ABCDE,
        OPTION_ABCDEF,
        OPTION_ABCDEFGH,
        OPTION_ABCDEFGHIJ
    }

    public LableType type;
    public int row;
    public int column;
    public int pageIndex;
    public String text;

    public SheetLabel(LableType type, int row, int column, int pageIndex, String text) {
        this.type = type;
        this.row = row;
        this.column = column;
        this.pageIndex = pageIndex;
        this.text = text;
    }

    public LableType getType() {
        return type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
