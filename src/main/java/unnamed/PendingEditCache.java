package unnamed;

import java.util.ArrayList;

/**
 * Hands the scanned pages of a result to EditResultActivity: per page, the JPEG bytes of its
 * image (cachedBitmapBytes) and its SheetDimension (cachedAnswerValues), in page order. The edit
 * screen clears both when it closes.
 */
public abstract class PendingEditCache {
    public static ArrayList cachedAnswerValues;
    public static ArrayList cachedBitmapBytes;
}
