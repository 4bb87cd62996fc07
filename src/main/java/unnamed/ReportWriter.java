package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.alveto.omrevaluator.templateui.scanner.AnswerValue;

import java.util.ArrayList;

/**
 * Draws a report card onto page bitmaps (1200 x 1800, white), the way ReportPageRenderer draws
 * key pages: first full-width lines and a five-column summary grid, then the answer grid in two
 * columns per page, each answer row tinted by its marked state. The grid header is repeated at
 * the top of every new column and page.
 */
public class ReportWriter {
    public static final int PAGE_WIDTH = 1200;
    public static final int PAGE_HEIGHT = 1800;
    public static final int MARGIN = 100;
    public static final int ROW_HEIGHT = 40;
    public static final int ANSWER_COLUMN_WIDTH = 480;
    public static final int ANSWER_COLUMN_GAP = 40;

    public ArrayList<Bitmap> pages = new ArrayList<>();
    public Canvas canvas;
    public Paint textPaint;
    public Paint boxPaint;
    public Paint greenPaint;
    public Paint redPaint;
    public Paint yellowPaint;
    public int y;
    /** 0 or 1 while the answer grid is drawn; -1 before it starts (full-width part). */
    public int column = -1;
    public String[] gridHeader;
    public boolean gridHeaderBold;

    public ReportWriter() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.BLACK);
        greenPaint = fillPaint(Color.rgb(200, 255, 200));
        redPaint = fillPaint(Color.rgb(255, 200, 200));
        yellowPaint = fillPaint(Color.rgb(255, 255, 200));
        startNewPage();
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public final void startNewPage() {
        Bitmap page = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        pages.add(page);
        canvas = new Canvas(page);
        canvas.drawARGB(255, 255, 255, 255);
        y = MARGIN;
    }

    /** Room for height more pixels; otherwise the next column or page (full-width part: next page). */
    private void ensureSpace(int height) {
        if (y + height <= PAGE_HEIGHT - MARGIN) {
            return;
        }
        if (column == 0) {
            column = 1;
            y = columnTop;
        } else {
            startNewPage();
            if (column == 1) {
                column = 0;
            }
            columnTop = y;
        }
        if (column >= 0 && gridHeader != null) {
            drawCells(gridHeader, gridHeaderBold, null);
        }
    }

    private int columnTop = MARGIN;

    private void setText(int size, boolean bold, Paint.Align align) {
        textPaint.setTextSize(size);
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextAlign(align);
    }

    /** The card's title centred at the top, with the value (the roll number) at the right. */
    public void addHeaderField(String title, String value) {
        ensureSpace(70);
        setText(36, true, Paint.Align.CENTER);
        canvas.drawText(title, PAGE_WIDTH / 2f, y + 40, textPaint);
        setText(24, false, Paint.Align.RIGHT);
        canvas.drawText(value, PAGE_WIDTH - MARGIN, y + 40, textPaint);
        y += 70;
    }

    public void addLine(String text) {
        ensureSpace(ROW_HEIGHT);
        setText(24, false, Paint.Align.LEFT);
        canvas.drawText(text, MARGIN, y + 28, textPaint);
        y += ROW_HEIGHT;
    }

    public void addSpacing(int height) {
        y += height;
    }

    /** A row of the five-column summary grid across the page. */
    public void addGridRow(String c1, String c2, String c3, String c4, String c5, boolean bold) {
        ensureSpace(ROW_HEIGHT);
        String[] cells = {c1, c2, c3, c4, c5};
        drawRow(cells, MARGIN, (PAGE_WIDTH - 2 * MARGIN) / cells.length, bold, null);
    }

    /**
     * Starts the answer grid (two columns a page) with its header row; the header is drawn again at
     * the top of each later column.
     */
    public void addGridHeader(String c1, String c2, String c3, String c4, boolean bold) {
        gridHeader = new String[]{c1, c2, c3, c4};
        gridHeaderBold = bold;
        column = 0;
        if (y + 2 * ROW_HEIGHT > PAGE_HEIGHT - MARGIN) {
            startNewPage();
        }
        columnTop = y;
        drawCells(gridHeader, bold, null);
    }

    /** A section's name over the width of an answer column. */
    public void addSectionTitle(String title, boolean bold) {
        ensureSpace(ROW_HEIGHT);
        drawCells(new String[]{title}, bold, null);
    }

    /** One answer: question, what was marked, the key, the marks; tinted green/red/yellow by state. */
    public void addAnswerLine(String question, String attempted, String correct, String marks, boolean bold, AnswerValue.MarkedState markedState) {
        ensureSpace(ROW_HEIGHT);
        Paint fill = null;
        if (markedState == AnswerValue.MarkedState.CORRECT) {
            fill = greenPaint;
        } else if (markedState == AnswerValue.MarkedState.INCORRECT) {
            fill = redPaint;
        } else if (markedState == AnswerValue.MarkedState.PARTIAL_CORRECT) {
            fill = yellowPaint;
        }
        drawCells(new String[]{question, attempted, correct, marks}, bold, fill);
    }

    private void drawCells(String[] cells, boolean bold, Paint fill) {
        int left = MARGIN + Math.max(column, 0) * (ANSWER_COLUMN_WIDTH + ANSWER_COLUMN_GAP);
        drawRow(cells, left, ANSWER_COLUMN_WIDTH / cells.length, bold, fill);
    }

    private void drawRow(String[] cells, int left, int cellWidth, boolean bold, Paint fill) {
        setText(20, bold, Paint.Align.CENTER);
        for (int i = 0; i < cells.length; i++) {
            int x = left + i * cellWidth;
            if (fill != null) {
                canvas.drawRect(x, y, x + cellWidth, y + ROW_HEIGHT, fill);
            }
            canvas.drawRect(x, y, x + cellWidth, y + ROW_HEIGHT, boxPaint);
            canvas.drawText(cells[i] == null ? "" : cells[i], x + cellWidth / 2f, y + 27, textPaint);
        }
        y += ROW_HEIGHT;
    }

    public ArrayList<Bitmap> getPages() {
        return pages;
    }
}
