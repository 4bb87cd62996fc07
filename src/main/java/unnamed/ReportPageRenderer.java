/*
 * Lays out report tables on white 1200x1800 bitmaps, drawing headings, two-cell rows and single
 * full-width rows. All drawing methods share one cursor: canvas targets the current page, column
 * and xOffset choose the column, and yOffsets holds a vertical position for each column. A full
 * column sends rows to the next column 270 pixels to the right, and after the fourth column
 * startNewPage adds a bitmap and resets the cursor. drawHeader must run before any drawRow that
 * can overflow, because an overflow redraws the stored header row at the top of the new column.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

// Draws rows of text boxes onto page bitmaps, up to four columns per page
public class ReportPageRenderer {
    public Canvas canvas;
    public Paint textPaint;
    public Paint greenPaint;
    public Paint redPaint;
    public Paint yellowPaint;

    /**
     * Vertical centre of the next row's first line in each of the four columns; every column
     * starts at 100.
     */
    public int yOffsets[];
    public int pageWidth;
    public int pageHeight;
    /**
     * Left edge of the current column: 100, 370, 640 or 910 as column goes from 0 to 3.
     */
    public int xOffset;
    public int column;
    public ArrayList pages;
    public int pageIndex;

    public int scale = 1;

    public String headerTitle;
    public String headerSubtitle;

    public ReportPageRenderer() {
        column = 0;
        yOffsets = new int[4];
        pageWidth = 1200;
        pageHeight = 1800;
        xOffset = 100;
        pages = new ArrayList();

        Bitmap b = Bitmap.createBitmap(pageWidth * scale, pageHeight * scale, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(b);
        canvas.drawARGB(255, 255, 255, 255);
        pages.add(b);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);

        yOffsets[0] = 100 * scale;
        yOffsets[1] = 100 * scale;
        yOffsets[2] = 100 * scale;
        yOffsets[3] = 100 * scale;

        greenPaint = new Paint();
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.rgb(200, 255, 200));

        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.rgb(255, 200, 200));

        yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.rgb(255, 255, 200));
    }

    public void drawHeading(String heading) {
        //Center header
        int textSize = 30 * scale;
        textPaint.setTextSize(textSize);
        // Centred at x 600, with the baseline 13 below the cursor for size-30 text.
        int x = (pageWidth / 2) * scale;
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(heading, x, yOffsets[0] + (textSize / 2) - 2, textPaint);

        // Increase all yOffsets
        yOffsets[0] += 60 * scale;
        yOffsets[1] += 60 * scale;
        yOffsets[2] += 60 * scale;
        yOffsets[3] += 60 * scale;
    }

    public final void startNewPage() {
        Bitmap b = Bitmap.createBitmap(pageWidth * scale, pageHeight * scale, Bitmap.Config.ARGB_8888);
        pages.add(b);
        pageIndex++;
        // pageIndex always equals the last index of pages, so the canvas draws on the bitmap just
        // added.
        canvas = new Canvas((Bitmap) pages.get(pageIndex));
        canvas.drawARGB(255, 255, 255, 255);

        yOffsets[0] = 100 * scale;
        yOffsets[1] = 100 * scale;
        yOffsets[2] = 100 * scale;
        yOffsets[3] = 100 * scale;
        column = 0;
        // The heading is not redrawn, so a new page starts with rows at y 100.
        xOffset = 100;
    }

    public void drawRow(String c1, String c3, boolean bold) {
        ArrayList<String> c2 = new ArrayList<>();
        // Second-cell text of 13 or more characters is wrapped at commas, and commas stay at line
        // ends. A new line starts once the built line passes 12 characters, so "1,2,3,4,5,6,7,8"
        // becomes "1,2,3,4,5,6,7," and "8".
        if (c3.length() < 13) {
            c2.add(c3);
        } else {

            String items[] = c3.split(",");
            String line = "";
            for (int i = 0; i < items.length; i++) {
                if (line.length() > 12) {
                    c2.add(line);
                    line = "";
                }
                line += items[i];
                if (i != items.length - 1) line += ",";
            }
            c2.add(line);
        }
        //If no more space for row, continue on next column
        if ((pageHeight * scale - yOffsets[column]) < (50 * c2.size())) {
            // A row needs 50 pixels per wrapped line below the column's cursor. At y 1760 a
            // two-line row needs 100 but only 40 remain, so it moves on.
            if (column < 3) {
                column++;
                xOffset += 270;
            } else {
                //Start a new page
                startNewPage();
            }
            // Repeats the stored header row at the top of the new column or page before this row
            // is drawn; this recursive call goes through the same space check.
            drawRow(headerTitle, headerSubtitle, bold);
        }

        Paint boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(Color.BLACK);

        //height 30
        int textSize = 20 * scale;
        textPaint.setTextSize(textSize);
        // Cell 1 is centred 46 right of xOffset and is 92 wide, spanning xOffset to xOffset+92.
        // Cell 2 is centred at 161 and is 138 wide, spanning xOffset+92 to xOffset+230, so the two
        // boxes touch.
        int textOffset = 46 * scale;
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (bold)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        else
            textPaint.setTypeface(Typeface.DEFAULT);

        // Column 1
        canvas.drawText(c1, xOffset + textOffset, yOffsets[column] + (textSize / 2) - 2, textPaint);
        // Column 2
        for (int i = 0; i < c2.size(); i++)
            canvas.drawText(c2.get(i), xOffset + (161 * scale), yOffsets[column] + (30 * scale * i) + (textSize / 2) - 2, textPaint);

        //Box 1
        //width 92
        int boxWidth = 92 * scale;
        // The box centre sits 15 lower for each extra line and the height is 30 per line. For two
        // lines the box spans cursor-15 to cursor+45, which encloses both baselines at +8 and +38.
        drawBox(canvas, xOffset + textOffset, yOffsets[column] + ((15 * scale) * (c2.size() - 1)), boxWidth, 30 * scale * c2.size(), boxPaint);

        //Box 2
        //offset 161
        boxWidth = 138 * scale;
        drawBox(canvas, xOffset + (161 * scale), yOffsets[column] + ((15 * scale) * (c2.size() - 1)), boxWidth, 30 * scale * c2.size(), boxPaint);

        // Only this column advances, by 30 per line.
        yOffsets[column] += 30 * scale * c2.size();
    }

    public void drawHeader(String c1, String c2, boolean bold) {
        // Kept so drawRow can repeat this row at the top of each column and page it overflows
        // into.
        headerTitle = c1;
        headerSubtitle = c2;
        this.drawRow(c1, c2, bold);
    }

    public final void drawBox(Canvas canvas, int side, int yOffset, int width, int height, Paint boxPaint) {
        // The rectangle is given by its centre; integer halving makes an odd width or height one
        // pixel smaller.
        canvas.drawRect((int) (side - (width / 2)), (int) (yOffset - (height / 2)), (int) (side + (width / 2)), (int) (yOffset + (height / 2)), boxPaint);
    }

    public void drawSingleRow(String c, boolean bold) {
        //If no more space for row, continue on next column
        if ((pageHeight * scale - yOffsets[column]) < 50) {
            if (column < 3) {
                column++;
                xOffset += 270;
            } else {
                //Start a new page
                startNewPage();
            }
        }

        Paint boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(Color.BLACK);

        int textSize = 20 * scale;
        textPaint.setTextSize(textSize);
        int textOffset = 115 * scale;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);
        // One box 230 wide, centred at xOffset+115, covers the same span as drawRow's two cells
        // together.
        canvas.drawText(c, xOffset + (115 * scale), yOffsets[column] + (textSize / 2) - 2, textPaint);

        //width 230
        drawBox(canvas, xOffset + textOffset, yOffsets[column], 230 * scale, 30 * scale, boxPaint);

        yOffsets[column] += 30 * scale;
    }

    public ArrayList getPages() {
        // Returns the live list, so pages added by later drawing also appear in it.
        return pages;
    }
}
