/*
 * Draws one page of a bubble answer sheet into an ARGB bitmap from a SheetTemplate2. renderPage is
 * the entry point: it stores the page index and builds the paints, sizes the bitmap (which fixes
 * headerHeight), fills it white, then draws the alignment markers, the exam-set block, the answer
 * options and sheet labels for that page, and finally the header. All geometry is measured in
 * template units of getPixelsInUnit pixels (called gap here), offset by margin and by
 * headerHeight. The fields pageIndex and headerHeight are therefore shared state that every
 * position helper reads. Header height is measured by computeHeaderHeight and painted by
 * drawHeader, and both must pack labels into rows by the same rules so that the reserved space
 * matches what is drawn.
 */
package com.alveto.omrevaluator.templateui.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.alveto.omrevaluator.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapScaler;

/**
 * Holds per-render state: each renderPage call overwrites pageIndex, context, headerHeight and the
 * three paints, so one instance renders one page at a time and its draw helpers work only after
 * renderPage has set the paints.
 */
public class AnswerSheetRenderer {

    /**
     * Page being drawn. renderPage sets it, and every helper that asks the template for per-page
     * widths, heights or column counts reads it.
     */
    public int pageIndex;
    /**
     * Created fresh in each renderPage call. drawLabelText changes textPaint's text size on every
     * call, so its size at any moment is the size of the last label drawn.
     */
    public Paint fillPaint, strokePaint, textPaint;
    public Context context;
    /**
     * Blank border in pixels on each side of the bubble grid. The header is painted partly inside
     * the top border. Example: a 1000 px wide template gives a 1200 px wide bitmap.
     */
    public int margin = 100;
    /**
     * Pixels reserved above the grid for the header. It stays 0 until createPageBitmap recomputes
     * it and is added to every vertical position, so positions taken before that use the previous
     * page's value.
     */
    public int headerHeight = 0;

    /**
     * Recomputes headerHeight for the current pageIndex as a side effect, so it must run before
     * any position helper. Example: a 1000×1400 px template with a 300 px header gives a 1200×1700
     * bitmap. The bitmap is returned unpainted, and renderPage fills it white.
     */
    public final Bitmap createPageBitmap(SheetTemplate2 template) {

        headerHeight = computeHeaderHeight(template);

        int width = template.getTemplatePixelWidth(pageIndex) + 2 * margin;
        int height = template.getTemplatePixelHeight(pageIndex) + 2 * margin + headerHeight;

        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
        );

        return bitmap;
    }

    /**
     * Sums the header's vertical parts: getEmptyHeight, the title layout height plus 30 percent,
     * 1.5 units per packed label row, and the instruction block. Page 0 uses the template's header
     * and later pages use a synthetic one-label header, the same choice renderPage makes. Returns
     * 0 when there is no header.
     */
    public final int computeHeaderHeight(SheetTemplate2 template) {
        HeaderProfile headerProfile = template.getHeaderProfile();
        if (pageIndex > 0) {
            headerProfile = buildExtraPageHeader(template.getLabelProfile().getRollNoString(), pageIndex);
        }
        if (headerProfile == null)
            return 0;
        int height = headerProfile.getEmptyHeight();
        if (headerProfile.getTitle() != null) {
            // The title wraps inside the template width less 0.6 unit, the same width drawHeader
            // uses, so the measured height equals the drawn one.
            StaticLayout titleLayout = buildTitleLayout(headerProfile.getTitle(), (int) (template.getTemplatePixelWidth(pageIndex) - template.getPixelsInUnit() * 0.6));
            height += (int) (titleLayout.getHeight() * 1.3);
        }
        // countHeaderColumns returns the number of label rows, each 1.5 units tall. Example: 2
        // rows at 30 px per unit add 90 px.
        int columns = countHeaderColumns(template, headerProfile);
        height += (int) (columns * 1.5 * template.getPixelsInUnit());
        if (headerProfile.getInstruction() != null) {
            // The text is narrowed by 250 px, which is the 200 px image plus the 50 px gap that
            // drawHeader places to its right, and by the same 0.6-unit padding.
            int instructionHeight = getInstructionLayout(
                    headerProfile.getInstruction(),
                    (int) (template.getTemplatePixelWidth(pageIndex) - 250 - (template.getPixelsInUnit() * 0.6))
            ).getHeight();
            // The block is at least as tall as the 110 px image, plus 10 px. A 60 px text still
            // reserves 120 px, and a 140 px text reserves 150 px.
            instructionHeight = (instructionHeight >= 110 ? instructionHeight : 110) + 10;
            height += instructionHeight;
        }
        return height;
    }

    /**
     * Wraps left-aligned 20 px text to the given width. It is used both for measuring in
     * computeHeaderHeight and for drawing in drawHeader, so the two callers must pass the same
     * width. Callers check that instruction is non-null before calling.
     */
    public final StaticLayout getInstructionLayout(String instruction, int textPaintWidth) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(20f);
        textPaint.setAntiAlias(true);

        StaticLayout layout = StaticLayout.Builder.obtain(
                        instruction,
                        0,
                        instruction.length(),
                        textPaint,
                        textPaintWidth
                )
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(true)
                .build();
        return layout;
    }

    /**
     * Wraps 40 px title text. The same builder serves measuring and drawing, so the reserved and
     * drawn heights agree. Callers check that title is non-null.
     */
    public final StaticLayout buildTitleLayout(String title, int textPaintWidth) {

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(40f);
        textPaint.setAntiAlias(true);

// StaticLayout handles centering + wrapping
        StaticLayout layout = StaticLayout.Builder.obtain(
                        title,
                        0,
                        title.length(),
                        textPaint,
                        textPaintWidth
                )
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(true)
                .build();
        return layout;
    }

    /**
     * Returns the centre of an alignment marker. x skips the widths of the first `column` columns,
     * so column 0 sits at the grid's left edge and column n at the right edge of column n-1; y
     * steps five units per marker row. Example: margin 100, header 0, 20 px unit, widths {8,8}:
     * column 1, row 2 gives (100+10+160, 100+10+200) = (270, 310).
     */
    public final Point2Integer getMarkerPosition(int row, int column, SheetTemplate2 template) {
// Canvas uses top-left as origin → no vertical flip
        int markerGap = template.getPixelsInUnit();
        int left = margin + markerGap / 2 + sumColumnWidths(template.getColumnWidthInBubbles(pageIndex), column) * markerGap;
        int top = margin + headerHeight + markerGap / 2 + row * 5 * markerGap;
        return new Point2Integer(left, top);
    }

    /**
     * Option row and column are one-based, hence the subtractions of 1. The result is the centre
     * of the option's first unit cell, and every option drawer offsets from it. Example: column 2,
     * row 3, widths {8,…}, 20 px unit, margin 100, header 0 gives (270, 150).
     */
    public final Point2Integer getOptionOrigin(AnswerOption option, SheetTemplate2 template) {
        int column = option.column;
        int row = option.row;
        int markerGap = template.getPixelsInUnit();
        int left = margin + markerGap / 2 + sumColumnWidths(template.getColumnWidthInBubbles(pageIndex), column - 1) * markerGap;
        int top = margin + headerHeight + markerGap / 2 + (row - 1) * markerGap;
        return new Point2Integer(left, top);
    }

    /**
     * Uses the same arithmetic as getOptionOrigin, so a label at row r sits exactly one unit above
     * an option at row r+1 in the same column.
     */
    public final Point2Integer getLabelOrigin(SheetLabel label, SheetTemplate2 template) {
        int column = label.column;
        int row = label.row;
        int markerGap = template.getPixelsInUnit();
        int left = margin + markerGap / 2 + sumColumnWidths(template.getColumnWidthInBubbles(pageIndex), column - 1) * markerGap;
        int top = margin + headerHeight + markerGap / 2 + (row - 1) * markerGap;
        return new Point2Integer(left, top);
    }

    /**
     * Adds the first columnIndex entries. Index 0 gives 0, and an index past the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    public final int sumColumnWidths(int[] columnWidth, int columnIndex) {
        int sum = 0;
        for (int i = 0; i < columnIndex; i++) {
            sum += columnWidth[i];
        }
        return sum;
    }

    /**
     * The order of steps matters: createPageBitmap fixes headerHeight before any drawing reads it,
     * the white fill must come before every mark, and the header is drawn last into the band
     * reserved at the top.
     */
    public Bitmap renderPage(Context context, SheetTemplate2 template, int pageIndex) {
        this.pageIndex = pageIndex;
        this.context = context;

        // ---- Paint setup ----
        fillPaint = new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(1.5f);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // Centre alignment makes each drawLabelText call with this paint centre its text
        // horizontally on the given x.
        textPaint.setTextAlign(Paint.Align.CENTER);


        // ---- Create bitmap ----
        Bitmap bitmap = createPageBitmap(template);
        Canvas canvas = new Canvas(bitmap);

        // Fill background
        canvas.drawARGB(255, 255, 255, 255);

        // Draw markers
        drawMarkers(canvas, template);
        drawExamSetOptions(canvas, template, pageIndex);
        drawAnswerOptions(canvas,template,pageIndex);
        drawLabelsForPage(canvas,template,pageIndex);
        // Picks the header exactly as computeHeaderHeight did, so the drawn header fills the
        // height that was reserved for it.
        HeaderProfile headerProfile = null;
        if (pageIndex == 0){
            headerProfile = template.getHeaderProfile();
        } else {
            headerProfile = buildExtraPageHeader(template.getLabelProfile().getRollNoString(),pageIndex);
        }
        drawHeader(canvas, template,headerProfile);
        return bitmap;
    }

    /**
     * Builds the header for pages after the first: one FULLWIDTH label showing the one-based page
     * number and the roll-number text. For example, pageIndex 1 gives "Page 2" followed by three
     * spaces and the roll label.
     */
    public final HeaderProfile buildExtraPageHeader(String rollNoLabel, int pageIndex) {
        HeaderLabel label = new HeaderLabel(HeaderLabel.Size.FULLWIDTH, "Page " + (pageIndex + 1) + "   "+rollNoLabel);
        ArrayList<HeaderLabel> labels = new ArrayList<>();
        labels.add(label);
        return new HeaderProfile("ExtraPage",labels,null,null,0);
    }

    /**
     * Packs labels left to right into rows of getColumns slots: SMALL takes 1 slot, MEDIUM 2,
     * LARGE 3 and FULLWIDTH the rest of the row. A label that does not fit opens a new row.
     * Returns the row count, or 0 when there are no labels. drawHeader repeats these rules when
     * placing labels, so the two must change together.
     */
    public final int countHeaderColumns(SheetTemplate2 template, HeaderProfile headerProfile) {
        if (headerProfile == null || headerProfile.labels == null || headerProfile.labels.size()<1)
            return  0;
        int columns = template.getColumns(pageIndex);
        int availableColumns = columns;
        int rows = 1;
        // Example with 4 slots: SMALL leaves 3, and MEDIUM leaves 1. LARGE does not fit, so rows
        // becomes 2 with 1 slot left. A following FULLWIDTH opens row 3 and leaves 0 slots, so any
        // later label starts row 4.
        for(HeaderLabel label: headerProfile.labels){
            switch (label.size){
                case SMALL:
                    if (availableColumns > 0) {
                        availableColumns-=1;
                    } else {
                        rows+=1;
                        // The label that overflowed takes the first slot of the new row, hence
                        // columns minus its own size.
                        availableColumns = columns -1;
                    }
                    break;
                case MEDIUM:
                    if (availableColumns > 1) {
                        availableColumns-=2;
                    } else {
                        rows+=1;
                        availableColumns = columns -2;
                    }
                    break;
                case LARGE:
                    if (availableColumns > 2) {
                        availableColumns-=3;
                    } else {
                        // LARGE and FULLWIDTH skip the new row while the current row is still
                        // empty, so a leading one shares row 1 instead of leaving it blank.
                        if (availableColumns != columns) {
                            rows+=1;
                        }
                        availableColumns = columns -3;
                    }
                    break;
                case FULLWIDTH:
                    if (availableColumns != columns) {
                        rows+=1;
                    }
                    availableColumns = 0;
                    break;
            }
        }
        return rows;
    }

    /**
     * Draws only the template's options whose own page index equals this page.
     */
    public final void drawAnswerOptions(Canvas canvas, SheetTemplate2 template, int pageIndex) {
        for (AnswerOption answerOption: template.getAnswerOptions()){
            if (answerOption.pageIndex == pageIndex){
                drawOption(canvas, answerOption, template );
            }
        }
    }

    /**
     * Dispatches on option type. A type with no case here draws nothing. Each drawer positions
     * itself from getOptionOrigin.
     */
    public final void drawOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        switch (answerOption.type) {
            case ID_BLOCK -> drawIdBlock(
                    canvas,
                    answerOption,
                    template
            );
            case FOUROPTION -> drawFourOption(
                    canvas,
                    answerOption,
                    template
            );
            case FIVEOPTION -> drawFiveOption(
                    canvas,
                    answerOption,
                    template
            );
            case MATRIX -> drawMatrixOption(
                    canvas,
                    answerOption,
                    template
            );
            case THREEOPTION -> drawThreeOption(
                    canvas,
                    answerOption,
                    template
            );
            case TRUEORFALSE -> drawTrueOrFalseOption(
                    canvas,
                    answerOption,
                    template
            );
            case TENOPTION -> drawTenOption(
                    canvas,
                    answerOption,
                    template
            );
            case EIGHTOPTION -> drawEightOption(
                    canvas,
                    answerOption,
                    template
            );
            case SIXOPTION -> drawSixOption(
                    canvas,
                    answerOption,
                    template
            );
            case NUMARICAL -> drawSingleDigitOption(
                    canvas,
                    answerOption,
                    template
            );
            case DECIMAL -> drawDecimalOption(
                    canvas,
                    answerOption,
                    template
            );

        }

    }

    /**
     * subIndex gives the number of digit columns, and each column gets ten bubbles, one per digit.
     * The bubbles start two units below the origin so that a row of writing boxes fits above them.
     * Example: subIndex 5 gives a 5×10 grid with bubble centres starting 2.5 units right of the
     * origin.
     */
    public final void drawIdBlock(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = answerOption.subIndex;
        for (int i = 0; i < 10; i++) {
            Point2Integer o = origin.addx((5*gap)/2).addy((i+2)*gap);
            for (int j = 0; j < rows; j++) {
                drawCircle(canvas,o.addx(j*gap),circleRadius,strokePaint);
            }

        }
        // Digit labels and writing boxes are drawn afterwards from the same origin, so they align
        // with the bubble grid.
        drawRollDigitColumn(canvas,origin, gap,rows,template.getLabelProfile().getRollDigitsLabels(),template.getLabelProfile().getRollStartDigit(),textPaint);
    }

    /**
     * Draws the digit labels one unit left of the first bubble column and one writing box per
     * digit column one unit above the grid. Row i shows labels[(i + startDigit) % 10]; with
     * startDigit 1 the rows read labels 1 to 9 and then 0. labels needs at least ten entries.
     */
    public final void drawRollDigitColumn(Canvas canvas, Point2Integer origin, int gap, int digits, String[] labels, int startDigit, Paint textPaint) {
        int textpaintSize = (3*gap)/5;
        Point2Integer labelOrigin = origin.addx((3*gap)/2).addy(2*gap);
        for (int i = 0; i < 10; i++) {
            drawLabelText(canvas,labels[(i+startDigit)%10],labelOrigin.addy(i*gap),textpaintSize,textPaint);
        }
        // One box per digit above the bubble grid
        Point2Integer boxOrigin = origin.addx((5*gap)/2).addy(gap);
        for (int i = 0; i < digits; i++) {
            drawSquare(canvas,boxOrigin.addx(i*gap),gap,strokePaint);
        }
    }

    /**
     * When parsing yields null, a payload built from fixed arguments is used instead, so the block
     * is still drawn.
     */
    public final void drawDecimalOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        DecimalOptionPayload payload = BitmapScaler.parseDecimalPayload(answerOption.payload);
        if (payload == null) {
            payload = new DecimalOptionPayload(false, 2, false);
        }


        int markerRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        Point2Integer origin = getOptionOrigin(answerOption, template);

        int questionNumber = answerOption.questionNumber;
        int subIndex = answerOption.subIndex;

// Horizontal offset per sub-question
        int subQuestionXSpacing = 4 * gap;
        // Each subIndex shifts the whole block four units right; for example, subIndex 2 starts
        // eight units right of the option origin.
        origin = origin.addx(subIndex * subQuestionXSpacing);

        drawUnderline(canvas, origin, gap, textPaint, payload.digits);
        drawDecimalLabels(canvas, origin, gap, template.getLabelProfile().getNumericalOptionLabels(), payload.decimalAllowed, textPaint);

        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset).addy(gap);

        // An extra bubble row is added for the decimal point when it is allowed. drawDecimalLabels
        // moves the digit labels down one row in the same case, so labels and bubbles stay
        // aligned.
        int rows = payload.decimalAllowed ? 10 + 1: 10;
        for (int i = 0; i < payload.digits; i++) {
            for (int j = 0; j < rows; j++) {
                drawCircle(canvas, bubbleOrigin.addx(i*gap).addy(j*gap),markerRadius,strokePaint);
            }
        }
        // The sign bubble sits on the question-label row, above the second digit column. A minus
        // sign at five radii in size is drawn just left of it, raised by 0.3 unit.
        if (payload.hasNegetive){
            drawCircle(canvas, origin.addx(startOffset + gap),markerRadius,strokePaint);
            drawLabelText(canvas,"-",origin.addx((int)((6*gap)/2-gap*0.3)).addy((int)((-1*gap)*0.3)),markerRadius*5,textPaint);
        }
        // The question number goes 1.25 units right of the origin, left of the bubbles, at twice
        // the marker radius in size.
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*markerRadius,textPaint);
    }

    /**
     * Draws the single exam-set block, and only on its own page. Sets wrap into rows of
     * maxOptionPerRow, and each wrap takes two units: a label line and then a bubble line. The
     * column must be more than three bubbles wide, because maxOptionPerRow is used as a divisor.
     */
    public final void drawExamSetOptions(Canvas canvas, SheetTemplate2 template, int pageIndex) {
        AnswerOption setOption = template.getExamSetOption();
        if (setOption != null && setOption.pageIndex == pageIndex) {

            String[] labels = template.getLabelProfile().getExamSetLabels();
            // Three units are kept for the 2.5-unit lead-in before the first bubble. Example: an
            // 8-bubble-wide column holds 5 sets per row, so set index 6 goes one unit right and
            // two units down, into the second row.
            int maxOptionPerRow = template.getColumnWidthInBubbles(this.pageIndex)[setOption.column - 1] - 3;
            int circleRadius = template.getMarkerWidth()/2;
            int gap = template.getPixelsInUnit();
            int textPaintSize = (gap * 3) / 5;
            Point2Integer origin = getOptionOrigin(setOption, template);
            int startOffset = (5 * gap)/2;
            origin = origin.addx(startOffset);
            int rows = setOption.subIndex;
            for (int i = 0; i < rows; i++) {
                Point2Integer circleOrigin = origin.addx((i % maxOptionPerRow) * gap).addy((i / maxOptionPerRow) * (gap * 2));
                drawCircle(canvas, circleOrigin.addy(gap), circleRadius, strokePaint);
                // labels must have at least subIndex entries. Each label is drawn one unit above
                // its bubble.
                drawLabelText(canvas, labels[i], circleOrigin, textPaintSize, textPaint);
            }
        }
    }

    /**
     * Draws ten bubbles in one horizontal row starting 2.5 units right of the origin, with the
     * question number at 1.25 units. The letter labels come from a separate SheetLabel drawn by
     * drawTenOptionLabels.
     */
    public final void drawTenOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 10;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i++) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Centres label i over bubble column i, at 2.5 + i units, so a label row at the same column
     * lines up with the option bubbles. labels needs ten entries.
     */
    public final void drawTenOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getTenOptionLabels();
        int rows = 10;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i++){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Uses the same layout as drawTenOption, with three bubbles.
     */
    public final void drawThreeOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 3;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i++) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Unlike the other label drawers, this one takes its count from labels.length, so a label
     * array longer than three draws past the three bubbles.
     */
    public final void drawThreeOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getThreeOptionLabels();
        int rows = labels.length;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i++){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Draws only two bubbles, at the odd slots 1 and 3 of a five-slot row (3.5 and 5.5 units from
     * the origin), leaving an empty slot between and before them.
     */
    public final void drawTrueOrFalseOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 5;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 1; i < rows; i+=2) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * (i-1)/2 maps slot 1 to labels[0] and slot 3 to labels[1], so the two labels sit over the two
     * bubbles.
     */
    public final void drawTrueOrFalseLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);

        String[] labels = template.getLabelProfile().getTrueOrFalseLabel();
        int rows = 5;
        int startOffset = (5 * gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for (int i = 1; i < rows; i+=2) {
            drawLabelText(canvas,labels[(i-1)/2],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Uses the same layout as drawTenOption, with six bubbles.
     */
    public final void drawSixOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 6;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i+=1) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Draws six labels over the six bubble columns. labels needs six entries.
     */
    public final void drawSixOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getSixOptionLabels();
        int rows = 6;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i+=1){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Uses the same layout as drawTenOption, with eight bubbles.
     */
    public final void drawEightOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 8;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i+=1) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Draws eight labels over the eight bubble columns. labels needs eight entries.
     */
    public final void drawEightOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getEightOptionLabels();
        int rows = 8;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i+=1){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Uses the same layout as drawTenOption, with five bubbles.
     */
    public final void drawFiveOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 5;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i+=1) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Draws five labels over the five bubble columns. labels needs five entries.
     */
    public final void drawFiveOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getFiveOptionLabels();
        int rows = 5;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i+=1){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Uses the same layout as drawTenOption, with four bubbles.
     */
    public final void drawFourOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;
        Point2Integer origin = getOptionOrigin(answerOption, template);
        int rows = 4;
        int startOffset = (5 * gap)/2;
        Point2Integer bubbleOrigin = origin.addx(startOffset);
        for (int i = 0; i < rows; i+=1) {
            Point2Integer o = bubbleOrigin.addx(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        Point2Integer labelOrigin = origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Draws four labels over the four bubble columns. labels needs four entries.
     */
    public final void drawFourOptionLabels(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer labelorigin = getLabelOrigin(label, template);
        String[] labels = template.getLabelProfile().getFourOptionLabels();
        int rows = 4;
        int startOffset = (5*gap)/2;
        labelorigin = labelorigin.addx(startOffset);
        for(int i=0; i<rows; i+=1){
            drawLabelText(canvas,labels[i],labelorigin.addx(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Draws digit labels down a column 1.5 units right of the origin, starting one unit down. This
     * lines them up with the ten bubble rows of the numerical drawers, which also start one unit
     * down. labels needs ten entries.
     */
    public final void drawNumericalLabels(Canvas canvas, Point2Integer origin, int gap, String[] labels, Paint textPaint) {
        int textpaintSize = (3*gap)/5;
        int numOFNumberals = 10;
        int columnOfQNo = (3);
        int rows = numOFNumberals;
        int startOffset = (columnOfQNo*gap)/2;
        origin = origin.addx(startOffset).addy(gap);
        for(int i=0; i<rows; i++){
            drawLabelText(canvas,labels[i],origin.addy(i*gap),textpaintSize,textPaint);
        }
    }

    /**
     * Secondary labels run across the origin's row, one above each bubble column. Primary labels
     * run down at 1.5 units, one beside each bubble row, starting one unit down. The arrays must
     * hold at least columns and rows entries respectively.
     */
    public final void drawMatrixLabels(Canvas canvas, Point2Integer Origin, int gap, int rows, int columns, SheetTemplate2 template, Paint textPaint) {
        int textpaintSize = (3*gap)/5;
        int startOffset = (5*gap)/2;
        String[] secondaryLabels = template.getLabelProfile().getMatrixSecondary();
        String[] primaryLabels = template.getLabelProfile().getMatrixPrimary();

        Point2Integer origin = Origin.addx(startOffset);
        for(int i=0; i<columns; i+=1){
            drawLabelText(canvas,secondaryLabels[i],origin.addx(i*gap),textpaintSize,textPaint);
        }
        origin = Origin.addx((3*gap)/2);
        for(int i=0; i<rows; i+=1){
            drawLabelText(canvas,primaryLabels[i],origin.addy((i+1)*gap),textpaintSize,textPaint);
        }
    }

    /**
     * With hasDecimal, a double-size "." is drawn beside the first bubble row and the digits move
     * down a row. This matches the extra decimal-point bubble row in drawDecimalOption.
     */
    public final void drawDecimalLabels(Canvas canvas, Point2Integer Origin, int gap, String[] labels, boolean hasDecimal, Paint textPaint) {
        int textpaintSize = (3*gap)/5;
        int numOFNumberals = 10;
        int columnOfQNo = (3);
        int startOffset = (columnOfQNo*gap)/2;
        Point2Integer origin = Origin.addx(startOffset).addy(gap);
        if (hasDecimal) {
            drawLabelText(canvas,".",origin.addy(-1*gap/2),textpaintSize*2,textPaint);
            origin = origin.addy(gap);
        }
        for(int i=0; i<numOFNumberals; i++){
            drawLabelText(canvas, labels[i], origin.addy(i * gap), textpaintSize, textPaint);
        }
    }

    /**
     * Draws the header from the top: title, then instruction box, then a grid of label rows. y
     * advances by the same amounts that computeHeaderHeight adds. Drawing starts at margin/2 plus
     * getEmptyHeight, inside the top border.
     */
    public final void drawHeader(Canvas canvas, SheetTemplate2 template, HeaderProfile headerProfile) {
        if (headerProfile == null)
            return;
        Paint headerPaint = new Paint();
        headerPaint.setStyle(Paint.Style.STROKE);
        headerPaint.setStrokeWidth(2f);
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(Color.GRAY);
        int y =  margin / 2 + headerProfile.getEmptyHeight();
        if (headerProfile.getTitle() != null) {
            StaticLayout layout = buildTitleLayout(headerProfile.getTitle(),(int)(template.getTemplatePixelWidth(pageIndex)-template.getPixelsInUnit()*0.6));
            // StaticLayout draws at the canvas origin, so the canvas is shifted to the title
            // position and shifted back afterwards. Without the reverse shift, everything drawn
            // later would be offset.
            canvas.translate(margin, y);
            layout.draw(canvas);
            canvas.translate(-margin, -y);
            y = (int)(y+layout.getHeight()*1.3);
        }
        if (headerProfile.getInstruction() != null) {
            // The image is decoded from a drawable resource and scaled to 200×110. These sizes
            // match the 250 px and 110 px used in computeHeaderHeight.
            Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(),
                    R.drawable.instruction110_200);
            int imageHeight = 110;
            int imageWidth = 200;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
            StaticLayout layout = getInstructionLayout(
                    headerProfile.getInstruction(),
                    (int) (template.getTemplatePixelWidth(pageIndex) - imageWidth - 50 - template.getPixelsInUnit() * 0.6)
            );
            // The text starts 0.3 unit inside the margin, half of the 0.6 unit taken off its
            // width.
            int textX = (int)(margin + template.getPixelsInUnit()*0.3);
            canvas.translate(textX, y);
            layout.draw(canvas);
            canvas.translate(-textX, -y);
            // The image sits 50 px in from the right margin, in the space left by the narrowed
            // text width.
            canvas.drawBitmap(scaled,canvas.getWidth()-margin-imageWidth-50,y,null);
            int instructionHeight = layout.getHeight() >= imageHeight ? layout.getHeight() : imageHeight;
            // One grey frame surrounds both text and image, 10 px taller than the taller of the
            // two, the same height that was reserved.
            canvas.drawRect(margin, y,canvas.getWidth()-margin,y+(instructionHeight + 10),headerPaint);
            y = y + instructionHeight + 10;
        }
        int gap = template.getPixelsInUnit();
        // Draws one grey box 1.5 units tall per label row, spanning the grid width. margin*2/2
        // equals margin.
        int rows = countHeaderColumns(template, headerProfile);
        for (int i = 0; i < rows; i++) {
            canvas.drawRect(margin*2/2,(float)(y+i*(1.5*gap)),canvas.getWidth()-margin,(float)(y+(i+1)*(1.5*gap)),headerPaint);
        }
        // Re-runs the countHeaderColumns packing, this time placing each label. rowIndex is
        // one-based, and colIndex is the number of slots already used in the row. For example,
        // with 4 slots a MEDIUM after a SMALL is drawn at column 1.
        int columns = template.getColumns(pageIndex);
        if (headerProfile.labels!=null){
            int availableColumns = columns;
            int rowIndex = 1;
            for(HeaderLabel label: headerProfile.labels){
                switch (label.size){
                    case SMALL:
                        if (availableColumns > 0) {
                            drawHeaderLabel(canvas,rowIndex,columns-availableColumns,y,label.label,template);
                            availableColumns-=1;
                        } else {
                            rowIndex+=1;
                            drawHeaderLabel(canvas,rowIndex,0,y,label.label,template);
                            availableColumns = columns -1;
                        }
                        break;
                    case MEDIUM:
                        if (availableColumns > 1) {
                            drawHeaderLabel(canvas,rowIndex,columns-availableColumns,y,label.label,template);
                            availableColumns-=2;
                        } else {
                            rowIndex+=1;
                            drawHeaderLabel(canvas,rowIndex,0,y,label.label,template);
                            availableColumns = columns -2;
                        }
                        break;
                    case LARGE:
                        if (availableColumns > 2) {
                            drawHeaderLabel(canvas,rowIndex,columns-availableColumns,y,label.label,template);
                            availableColumns-=3;
                        } else {
                            if (availableColumns != columns) {
                                rowIndex+=1;
                            }
                            drawHeaderLabel(canvas,rowIndex,0,y,label.label,template);
                            availableColumns = columns -3;
                        }
                        break;
                    case FULLWIDTH:
                        if (availableColumns != columns) {
                            rowIndex+=1;
                        }
                        drawHeaderLabel(canvas,rowIndex,0,y,label.label,template);
                        availableColumns = 0;
                        break;
                }
            }
        }
    }

    /**
     * Slots are equal shares of the canvas width inside the margins. The text is left-aligned 0.3
     * unit into its slot, centred vertically in its row and followed by " :". Every slot but the
     * first gets a vertical divider on its left edge. Example: a 1200 px canvas with margin 100
     * and 4 slots gives 250 px slots, and slot 2 starts at x = 600.
     */
    public final void drawHeaderLabel(Canvas canvas, int rowIndex, int colIndex, int y,  String label, SheetTemplate2 template) {

        final Paint labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        int gap = template.getPixelsInUnit();
        // Header text is 0.8 unit tall, larger than the 0.6 unit used for bubble labels.
        int textpaintSize = (int) (gap*4/5);
        int rowHeight = (int)(1.5*gap);
        int columns = template.getColumns(pageIndex);
        int columnWidth = (canvas.getWidth()-margin*2)/columns;
        int x = margin + colIndex*columnWidth;
        Point2Integer labelOrigin = new Point2Integer((int)(x+gap*0.3),(int)(y+(rowIndex-0.5)*rowHeight));
        drawLabelText(canvas,label+" :", labelOrigin,textpaintSize,labelPaint);
        if (colIndex > 0) {
            canvas.drawLine(x, y + rowHeight * (rowIndex - 1), x, y + rowHeight * (rowIndex), labelPaint);
        }
    }

    /**
     * Places a filled square at each crossing of a column boundary with every fifth unit row.
     * Example: 40 rows and 3 columns give 9 × 4 = 36 markers, with rows 5 units apart covering 40
     * units. The division rounds down, so 42 rows also give 9 marker rows.
     */
    public final void drawMarkers(Canvas canvas, SheetTemplate2 template) {
        int maxRows = template.getRows(pageIndex)/ 5 +1;
        int maxColumns =  template.getColumns(pageIndex) +1;
        int markerWidth = template.getMarkerWidth();
        for (int row = 0; row < maxRows; row++) {
            for (int column = 0; column < maxColumns; column++) {
                Point2Integer markerPosition = getMarkerPosition(row,column,template);
                drawMarker(canvas, markerPosition, markerWidth);
            }
        }
    }

    /**
     * Applies the same page filter as drawAnswerOptions, this time to sheet labels.
     */
    public final void drawLabelsForPage(Canvas canvas, SheetTemplate2 template,int pageIndex) {
        List<SheetLabel> labels = template.getSheetLabels();
        for (SheetLabel label : labels) {
            if (label.pageIndex == pageIndex) {
                drawLabel(canvas, label, template);
            }
        }
    }

    /**
     * Dispatches on label type. Types handled only by default draw nothing.
     */
    public final void drawLabel(Canvas canvas,SheetLabel label, SheetTemplate2 template) {
        switch (label.type) {
            case TEXT -> drawTextLabel(canvas,label,template);
            case SET_LABEL -> drawSetLabel(canvas,label,template);
            case OPTION_ABC -> drawThreeOptionLabels(canvas,label,template);
            case OPTION_ABCD -> drawFourOptionLabels(canvas,label,template);
            case OPTION_ABCDE -> drawFiveOptionLabels(canvas,label,template);
            case OPTION_TRUEORFALSE -> drawTrueOrFalseLabels(canvas,label,template);
            case OPTION_ABCDEF -> drawSixOptionLabels(canvas,label,template);
            case OPTION_ABCDEFGH -> drawEightOptionLabels(canvas,label,template);
            case OPTION_ABCDEFGHIJ -> drawTenOptionLabels(canvas,label,template);
            case ROLL_LABEL -> drawRollNoLabel(canvas,label,template);
            default -> {}
        }
    }

    /**
     * Draws a black square centred on position whose side is 2*(width/2), so an odd width loses
     * one pixel: width 15 gives 14.
     */
    public final void  drawMarker(Canvas canvas, Point2Integer position, int width) {
        int halfW= width/2;
        canvas.drawRect(
                position.x - halfW,
                position.y - halfW,
                position.x + halfW,
                position.y + halfW,
                fillPaint
        );
    }

    /**
     * Draws an outlined square whose side is 2*(size/2 - 1), so boxes placed size apart leave a
     * visible gap. Size 20 gives 18 px boxes with 2 px between them.
     */
    public final void drawSquare(Canvas canvas, Point2Integer center, int size, Paint paint) {
        int half = size/2 - 1;
        canvas.drawRect(center.x - half, center.y - half, center.x + half, center.y + half, paint);
    }

    public final void drawCircle(Canvas canvas, Point2Integer origin, int radius, Paint paint) {
        canvas.drawCircle(origin.x,origin.y,radius,paint);
    }

    /**
     * Draws the template's exam-set text centred four units right of the label origin.
     */
    public final void drawSetLabel(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer origin = getLabelOrigin(label, template);
        int startOffset = (8*gap)/2;
        origin = origin.addx(startOffset);
        drawLabelText(canvas, template.getLabelProfile().getExamSetString(),origin, textpaintSize,textPaint);
    }

    /**
     * Null labels are skipped. The baseline moves down by half the text size, less 2 px, so the
     * text sits roughly centred on origin.y. Horizontal placement follows the paint's alignment:
     * centred for textPaint, left for header labels. The paint's text size is changed as a side
     * effect.
     */
    public final void drawLabelText(Canvas canvas, String label, Point2Integer origin, int textpaintSize, Paint textPaint) {
        if (label == null)
            return;
        textPaint.setTextSize(textpaintSize);
        canvas.drawText(label,origin.x,origin.y+(textpaintSize)/2-2,textPaint);
    }

    /**
     * Draws the label's own text, centred four units right of the label origin.
     */
    public final void drawTextLabel(Canvas canvas, SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer origin = getLabelOrigin(label, template);
        int startOffset = (8*gap)/2;
        origin = origin.addx(startOffset);
        drawLabelText(canvas, label.text,origin, textpaintSize,textPaint);
    }

    /**
     * Payloads with more than one digit, or with a sign, go to drawMultiDigitOption. Otherwise,
     * including when the payload parses to null, one column of ten bubbles is drawn subIndex units
     * to the right, so consecutive subIndex values build up a multi-column numeric field.
     */
    public final void drawSingleDigitOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {

        NumericalOptionPayload numericalOptionPayload = BitmapScaler.parseNumericalPayload(answerOption.payload);
        if (numericalOptionPayload != null && (numericalOptionPayload.digits > 1 || numericalOptionPayload.hasNegetive)) {
            drawMultiDigitOption(canvas,answerOption,template);
            return;
        }
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        Point2Integer Origin = getOptionOrigin(answerOption, template);

        // The underline is always five units wide whatever subIndex is, so every column redraws
        // the same line.
        drawUnderline(canvas, Origin, gap, textPaint, 5);

        // Only the first column (subIndex 0) draws the digit labels, which all the columns share.
        if (answerOption.subIndex == 0) {
            drawNumericalLabels(canvas, Origin, gap, template.getLabelProfile().getNumericalOptionLabels(), textPaint);
        }
        int startOffset = (5 * gap)/2;
        Point2Integer origin = Origin.addx(startOffset).addy(gap);
        for (int i = 0; i < 10; i+=1) {
            Point2Integer o = origin.addx(answerOption.subIndex*gap).addy(i*gap);
            drawCircle(canvas,o,circleRadius,strokePaint);
        }
        // The question number is placed above this column's bubbles, at 2.5 + subIndex units,
        // rather than at 1.25 units as in the other drawers.
        Point2Integer labelOrigin = Origin.addx((5*gap)/2+(answerOption.subIndex)*gap);

        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(answerOption.questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Rows come from primaryOptions and columns from secondaryOptions, with a 4×5 default when the
     * payload parses to null. Bubble rows start one unit below the origin, leaving the origin row
     * for the secondary labels.
     */
    public final void drawMatrixOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        MatrixOptionPayload matrixOptionPayload = BitmapScaler.parseMatrixPayload(answerOption.payload);
        int rows = 4;
        int columns = 5;
        if (matrixOptionPayload!=null){
            rows = matrixOptionPayload.primaryOptions;
            columns = matrixOptionPayload.secondaryOptions;
        }

        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;

        Point2Integer Origin = getOptionOrigin(answerOption, template);

        drawUnderline(canvas, Origin, gap, textPaint, columns);

        for (int i = 0; i < rows; i+=1) {
            Point2Integer origin = Origin.addx(((5*gap)/2)).addy(((i+1)*gap));
            for (int j = 0; j < columns; j+=1) {
                Point2Integer o = origin.addx(j*gap);
                drawCircle(canvas,o,circleRadius,strokePaint);
            }
        }
        Point2Integer labelOrigin = Origin.addx((5*gap)/4);
        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
        drawMatrixLabels(canvas, Origin, gap, rows, columns, template, textPaint);
    }

    /**
     * Expects a payload that parses to non-null. In this class it is only called after
     * drawSingleDigitOption has checked that, and the payload is parsed again here.
     */
    public final void drawMultiDigitOption(Canvas canvas, AnswerOption answerOption, SheetTemplate2 template) {
        NumericalOptionPayload numericalOptionPayload = BitmapScaler.parseNumericalPayload(answerOption.payload);
        int columns = numericalOptionPayload.digits;
        int circleRadius = template.getMarkerWidth()/2;
        int gap = template.getPixelsInUnit();
        int questionNumber = answerOption.questionNumber;

        Point2Integer Origin = getOptionOrigin(answerOption, template);
        drawUnderline(canvas, Origin, gap, textPaint, columns);

        // As in the single-digit case, only subIndex 0 draws the shared digit labels.
        if (answerOption.subIndex == 0) {
            drawNumericalLabels(canvas, Origin, gap, template.getLabelProfile().getNumericalOptionLabels(), textPaint);
        }

        int rows = 10;
        int startOffset = (5*gap)/2;
        Point2Integer origin = Origin.addx(startOffset).addy(gap);
        for (int i = 0; i < columns; i+=1) {
            for (int j = 0; j < rows; j+=1) {
                Point2Integer o = origin.addx(i*gap).addy(j*gap);
                drawCircle(canvas,o,circleRadius,strokePaint);
            }
        }
        // Places the sign bubble and minus sign the same way as drawDecimalOption does.
        if (numericalOptionPayload.hasNegetive){
            drawCircle(canvas, Origin.addx(startOffset + gap),circleRadius,strokePaint);
            drawLabelText(canvas,"-",Origin.addx((int)((6*gap)/2-gap*0.3)).addy((int)((-1*gap)*0.3)),circleRadius*5,textPaint);
        }

        // Decimal-point dots, 1 px circles, sit half a unit left of column decimalPos and 0.2 unit
        // below each bubble row. Example: 4 digits with 2 decimals gives decimalPos 2 and dots at
        // x = 4 units, between the bubbles at 3.5 and 4.5 units.
        if (numericalOptionPayload.decimalDigits > 0) {
            int decimalPos = columns - numericalOptionPayload.decimalDigits;
            Point2Integer decimalOrigin = Origin.addx((4*gap)/2+decimalPos*gap).addy((int)(1.2*gap));
            for (int j = 0; j < rows; j+=1) {
                Point2Integer o = decimalOrigin.addy(j*gap);
                drawCircle(canvas,o,1,strokePaint);
            }
        }

        Point2Integer labelOrigin = Origin.addx((5*gap)/4);

        drawLabelText(canvas,template.getLabelProfile().getQuestionNumberLabel(questionNumber),labelOrigin,2*circleRadius,textPaint);
    }

    /**
     * Draws a line half a unit above the origin, starting 2 units right (half a unit before the
     * first bubble centre) and spanning columns units. For example, 3 columns at 20 px run from
     * x+40 to x+100.
     */
    public final void drawUnderline(Canvas canvas, Point2Integer Origin, int gap, Paint paint, int columns) {
        Point2Integer origin = Origin.addx((4*gap)/2).addy(-1 *(gap/2));
        canvas.drawLine(origin.x,origin.y,origin.x+columns*gap,origin.y,paint);
    }

    /**
     * Draws the roll-number text from the label profile, centred four units right of the label
     * origin.
     */
    public final void drawRollNoLabel(Canvas canvas,SheetLabel label, SheetTemplate2 template) {
        int gap = template.getPixelsInUnit();
        int textpaintSize = (3*gap)/5;
        Point2Integer position = getLabelOrigin(label, template);
        int xOffset = (8*gap)/2;
        position = position.addx(xOffset);
        drawLabelText(canvas,template.getLabelProfile().getRollNoString(),position, textpaintSize,textPaint);
    }
}
