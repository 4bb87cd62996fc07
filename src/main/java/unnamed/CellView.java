package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

/**
 * One cell of the custom template grid: a button that knows its 1-based row and column.
 */
public class CellView extends AppCompatButton {
    private int row;
    private int column;

    public CellView(Context context) {
        super(context);
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
