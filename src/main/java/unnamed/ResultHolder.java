package unnamed;

import android.graphics.Bitmap;

import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;

/**
 * The page just scanned, handed from the scanner to the checked-sheet screen: its reading, its
 * marker grid and its image.
 */
public abstract class ResultHolder {
    public static ResultItem resultItem;
    public static SheetDimension dimension;
    public static Bitmap bitmap;

    public static void clear() {
        resultItem = null;
        dimension = null;
        bitmap = null;
    }
}
