package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One cell of an answer grid: a label or a bubble that knows its question and its place in the
 * question's marked values.
 */
public class OptionCellView extends AppCompatTextView {
    private int questionNo;
    private int subIndex;

    public OptionCellView(Context context) {
        super(context);
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }
}
