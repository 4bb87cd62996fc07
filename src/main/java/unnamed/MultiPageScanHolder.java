package unnamed;

import java.util.ArrayList;

/**
 * The pages of a multi-page sheet read so far (reading, marker grid and image of each, in page
 * order), the highest roll number read on them and the template's page count.
 */
public abstract class MultiPageScanHolder {
    public static ArrayList resultItems = new ArrayList();
    public static ArrayList dimensions = new ArrayList();
    public static ArrayList bitmaps = new ArrayList();
    public static int maxRollNo = 0;
    public static int pageCount = 0;

    public static void clear() {
        resultItems = new ArrayList();
        dimensions = new ArrayList();
        bitmaps = new ArrayList();
        maxRollNo = 0;
        pageCount = 0;
    }
}
