/*
 * Draws a scan result onto a mutable ARGB_8888 copy of a sheet bitmap, and annotateSheet is the
 * entry point. It draws in a fixed order: corner dots, then squares at predicted bubble positions,
 * then the answer layer, so later marks paint over earlier ones. The answer layer outlines marked
 * bubbles in a color chosen from their marked state. It also shows the expected key, the roll
 * number bubbles and the chosen exam set bubble, limited to options on the current page. All
 * drawing shares the public static color fields, which are not final, so a change to one affects
 * every instance.
 */
package com.alveto.omrevaluator.templateui.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.util.ArrayList;

import unnamed.AnswerCodec;
import unnamed.BubbleLayout;
import unnamed.ResultCalculator;

public class AnswerSheetOverlay {

    /**
     * BLUE_CORNER_COLOR and BLUE_INVALID_COLOR hold the same ARGB value, so corners and invalid
     * answers look alike.
     */
    public static int BLUE_CORNER_COLOR = Color.argb(255, 0, 0, 250);
    public static int BLUE_INVALID_COLOR = Color.argb(255, 0, 0, 250);
    public static int GREEN_CORRECT_COLOR = Color.argb(255, 0, 255, 0);
    public static int RED_INCORRECT_COLOR = Color.argb(255, 255, 0, 0);
    public static int YELLOW_ATTEMPTED_COLOR = Color.argb(255, 255, 221, 0);

    /**
     * Draws only options whose pageIndex equals uniquePageIndex, while pageIndex is passed on only
     * to getRollPoints for the roll block.
     */
    public final void drawAnswers(final Canvas canvas,
                              final SheetTemplate2 sheetTemplate,
                              final ResultItem resultItem,
                              final SheetDimension geom,
                              final int pageIndex,
                              final int uniquePageIndex)
    {
        BubbleLayout geometry = new BubbleLayout(geom);
        // The outline radius is half the bubble size plus one, truncated to an int; a bubble size
        // of 21 gives 11.
        int bubbleSize = (int) ((geom.getBubbleSize()/2)+1);

        // Draw answer bubbles
        for (final AnswerValue av : resultItem.getAnswerValue2s()) {
            // The options list is indexed directly by question number, while the answer key
            // lookups below use questionNumber - 1.
            AnswerOption opt = sheetTemplate.getAnswerOptions().get(av.getQuestionNumber());
            if (opt.pageIndex != uniquePageIndex) continue;
            if (opt.type == AnswerOption.AnswerOptionType.SUBJECTIVE) continue;
            AnswerValue.MarkedState markedState = av.getMarkedState();
            boolean[] marked = av.getMarkedValues();
            Point2Double[] pts = geometry.getOptionPoints(
                    opt, sheetTemplate.getColumnWidthInBubbles(uniquePageIndex)
            );
            // Each marked bubble gets an outline in its state's color, so marked must not be
            // longer than pts.
            for (int idx=0; idx<marked.length; idx++) {
                if (av.getMarkedValues()[idx]) {
                    Point2Double pt = pts[idx];
                    drawCircleOutline(canvas, (int) pt.x, (int) pt.y, bubbleSize, colorForState(markedState));
                }
            }

            // An invalid answer gets every bubble of the option outlined in the invalid color, and
            // no key is shown for it.
            if (markedState == AnswerValue.MarkedState.INVALID) {
                for (int idx=0; idx<marked.length; idx++) {
                    Point2Double pt = pts[idx];
                    drawCircleOutline(canvas, (int) pt.x, (int) pt.y, bubbleSize, colorForState(markedState));
                }
                continue;
            }

            // For non-decimal answers, each key bubble of a question not scored CORRECT gets a
            // yellow dot, so the student's marks and the expected ones show together.
            if (av.getType() != AnswerOption.AnswerOptionType.DECIMAL) {
                ArrayList<AnswerOptionKey> aok = ResultCalculator.getAnswerKeyOptions(sheetTemplate, resultItem.getExamSet());

                // Without an answer key for this exam set, only the marked outlines stay for this
                // question.
                if (aok == null || aok.size() <= 0) continue;
                // Show expected answer
                for (int idx=0; idx<marked.length; idx++) {
                    if (aok.get(av.getQuestionNumber() - 1).getMarkedValues()[idx] &&
                            av.getMarkedState() != AnswerValue.MarkedState.CORRECT)
                    {
                        Point2Double pt = pts[idx];
                        drawFilledDot(canvas, (int) pt.x, (int) pt.y,YELLOW_ATTEMPTED_COLOR);
                    }
                }
                continue;
            }

            // Decimal Answer Option
            ArrayList<AnswerOptionKey> aok = ResultCalculator.getAnswerKeyOptions(sheetTemplate, resultItem.getExamSet());
            if (aok == null || aok.size() <= 0) continue;

            // Decimal answers are shown as text instead of dots. With bubbleSize 11, the label is
            // 33 px high and centered 44 px above the option center, in blue with the key's value
            // when wrong and in green with the read value when correct.
            if (av.getMarkedState() != AnswerValue.MarkedState.CORRECT) {
                Point2Double pt = geometry.getOptionCenter(opt);
                String keyVal = AnswerCodec.answerKeyToString(aok.get(av.getQuestionNumber() - 1),
                        sheetTemplate.getLabelProfile());
                drawLabelText(canvas, keyVal,
                        (int) pt.x,
                        (int) (pt.y - (bubbleSize * 4)),
                        bubbleSize * 3,
                        BLUE_INVALID_COLOR
                );
            } else {
                Point2Double pt = geometry.getOptionCenter(opt);
                String keyVal = AnswerCodec.answerValueToString(av, sheetTemplate.getLabelProfile());
                drawLabelText(canvas, keyVal,
                        (int) pt.x,
                        (int) (pt.y - (bubbleSize * 4)),
                        bubbleSize * 3,
                        GREEN_CORRECT_COLOR
                );
            }
        } // for resultItem.getAnswerValue2s()

        // Draw Roll Number
        ArrayList<AnswerOption> answerOptions = sheetTemplate.getAnswerOptions();
        // Element 0 of the options list is handled as the roll number block, and its column is
        // 1-based, hence column - 1 when picking its width.
        AnswerOption idBlockOpt = answerOptions.get(0);
        if(idBlockOpt.pageIndex == uniquePageIndex) {
            int rollStartsWith = sheetTemplate.getLabelProfile().getRollStartDigit();

            Point2Double[] idPts = geometry.getRollPoints(
                    pageIndex, new Point2Integer(idBlockOpt.column, idBlockOpt.row),
                    sheetTemplate.getTemplateParams().getRollDigits(),
                    sheetTemplate.getColumnWidthInBubbles(uniquePageIndex)[idBlockOpt.column - 1],
                    rollStartsWith
            );

            // Every point getRollPoints returns is outlined in yellow, without checking which
            // digits were read.
            for (Point2Double pt : idPts) {
                drawCircleOutline(canvas, (int) pt.x, (int) pt.y, bubbleSize, YELLOW_ATTEMPTED_COLOR);
            }
        }


        // Draw marked examset such as A B C D
        if (sheetTemplate.getExamSetOption() != null && resultItem.getExamSet() > 0) {
            if(sheetTemplate.getExamSetOption().pageIndex == uniquePageIndex) {
                Point2Double[] pts = geometry.getOptionPoints(
                        sheetTemplate.getExamSetOption(),
                        sheetTemplate.getColumnWidthInBubbles(uniquePageIndex)
                );
                drawCircleOutline(canvas, (int) pts[resultItem.getExamSet() - 1].x, (int) pts[resultItem.getExamSet() - 1].y,
                        bubbleSize, YELLOW_ATTEMPTED_COLOR);
            }
        }
    }// end drawAnswers()

    // Draws the corners of the sheet on the canvas
    public final void drawCorners(final Canvas canvas, final ArrayList<Point2Double> sheetCorners)
    {
        // Each corner gets a small fixed-size dot, whatever the bubble size.
        for (Point2Double pt: sheetCorners) {
            drawFilledDot(canvas, (int) pt.x, (int) pt.y, BLUE_CORNER_COLOR);
        }
    } // drawCorners()

    // Draws predicted positions of all bubbles on canvas
    public final void drawPredictedMarkers(final Canvas canvas,
                                      ArrayList<Point2Double> predictedMarkers, double bubbleRadius)
    {
        for (Point2Double pt: predictedMarkers) {
            // The square's half-width is the passed size halved plus one, so a value of 20 gives a
            // 22 px square.
            drawSquare(canvas, (int)pt.x, (int)pt.y, (int)((bubbleRadius/2)+1), RED_INCORRECT_COLOR);
        }
    } // drawPredictedMarkers()

    /**
     * Text is centered horizontally on x, and its baseline sits at y + height/2 - 2, which roughly
     * centers it on y; a height of 33 puts the baseline at y + 14.
     */
    public final void drawLabelText(final Canvas canvas,
                               final String label,
                               final int x, final int y,
                               final int height, int color) {
        // Create a paint object
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // A null label draws nothing.
        if(label == null) {
            return;
        }

        // Assign size and draw the text
        textPaint.setTextSize(height);

        canvas.drawText(label, x, y + (height/2) - 2, textPaint);
    }

    public final int colorForState(AnswerValue.MarkedState markedState) {
        // Yellow is the starting value, so any state not listed in the switch also comes out
        // yellow.
        int color = YELLOW_ATTEMPTED_COLOR;
        switch (markedState) {
            case CORRECT:
                color = GREEN_CORRECT_COLOR;
                break;
            case INCORRECT:
                color = RED_INCORRECT_COLOR;
                break;
            case ATTEMPTED:
                color = YELLOW_ATTEMPTED_COLOR;
                break;
            case INVALID:
                color = BLUE_INVALID_COLOR;
                break;
        }
        return color;
    } // end colorForState()

    public final void drawCircleOutline(final Canvas canvas,
                                   final int x, final int y,
                                   final int size, final int color)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // A 2 px stroke is drawn at radius size, so the bubble itself stays visible inside.
        canvas.drawCircle(x, y, size, paint);
    }// end drawCircleOutline()

    public final void drawFilledDot(final Canvas canvas,
                               final int x, final int y, final int color)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The radius is always 2 px, whatever the bubble size.
        canvas.drawCircle(x, y, 2, paint);
    }// end drawFilledDot()

    public final void drawSquare(final Canvas canvas,
                            final int x, final int y,
                            final int size, final int color)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The rectangle runs from size pixels on one side of the point to size pixels on the
        // other, so its side is 2 * size.
        canvas.drawRect(x-size, y-size, x+size, y+size, paint);
    }// end drawSquare()

    public Bitmap annotateSheet(
            Bitmap answerSheet,
            SheetTemplate2 sheetTemplate,
            ResultItem resultItem,
            SheetDimension sheetMarkers, final int pageIndex,
            final int uniquePageIndex)
    {
        // Check if anything to do
        if (answerSheet == null) return null;
        // With no marker data there is nothing to place, so the input bitmap is returned as is,
        // without being copied.
        if (sheetMarkers == null) return answerSheet;
        if(sheetMarkers.sheetMarkers == null) return answerSheet;

        // Copy into a mutable ARGB_8888 bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Canvas needs a mutable bitmap, so the copy is requested with the mutable flag and the
        // caller's bitmap is left unchanged.
        Bitmap annotatedSheet = answerSheet.copy(options.inPreferredConfig, true);

        final Canvas canvas = new Canvas(annotatedSheet);

        // 1. Draw corner markers
        drawCorners(canvas, sheetMarkers.getCorners());

        // 2. Draw predicted bubble positions
        if (sheetMarkers.getPredictedMarkers() != null) {
            drawPredictedMarkers(canvas, sheetMarkers.getPredictedMarkers(), sheetMarkers.getBubbleSize());
        }

        // 3. Draw marked answers
        drawAnswers(canvas, sheetTemplate, resultItem, sheetMarkers, pageIndex, uniquePageIndex);

        return annotatedSheet;
    } // end annotateSheet()
} // end class AnswerSheetOverlay
