package unnamed;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alveto.omrevaluator.R;

/**
 * Builds the simple views the app adds from code.
 */
public class ViewFactory {

    /**
     * A text label (16 sp on white, 10 dp padding) that wraps over at most maxLines lines.
     */
    public static TextView createLabel(Context context, String text, int maxLines) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(16);
        label.setMaxLines(maxLines);
        label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        int padding = OmrEvaluatorUtils.dpToPx(10, context);
        label.setPadding(padding, padding, padding, padding);
        return label;
    }
}
