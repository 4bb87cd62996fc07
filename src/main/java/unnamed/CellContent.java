package unnamed;

/**
 * What a cell of the custom template grid holds: the text shown on it and the item placed there
 * (an AnswerOption or a SheetLabel).
 */
public class CellContent {
    public String text;
    public Object value;

    public CellContent(String text, Object value) {
        this.text = text;
        this.value = value;
    }
}
