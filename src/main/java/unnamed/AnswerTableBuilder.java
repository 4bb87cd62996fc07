package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;

import java.util.ArrayList;

/**
 * Fills the edit screen's table: for each answer, the part of its scanned page that holds the
 * question's bubbles (when the page images were handed over) and an answer grid whose taps go to
 * the listener.
 */
public class AnswerTableBuilder {

    public AnswerTableBuilder(Context context, TableLayout table, ArrayList<AnswerValue> answerValues,
                              AnswerOptionGrid.SelectionListener listener, SheetTemplate2 template,
                              ArrayList dimensions, ArrayList<Bitmap> bitmaps) {
        table.removeAllViews();
        ArrayList<AnswerOption> options = template.getAnswerOptions();
        for (AnswerValue answerValue : answerValues) {
            // Index 0 of the options is the roll block, so question n is option n.
            AnswerOption option = options.get(answerValue.getQuestionNumber());
            if (dimensions != null && bitmaps != null && option.pageIndex < bitmaps.size()) {
                Bitmap crop = cropQuestion(bitmaps.get(option.pageIndex), (SheetDimension) dimensions.get(option.pageIndex),
                        option, template.getColumnWidthInBubbles(option.pageIndex));
                if (crop != null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(crop);
                    table.addView(imageView);
                }
            }
            AnswerOptionGrid grid = new AnswerOptionGrid(context, answerValue, option, listener, template.getLabelProfile());
            for (Object row : grid.getRows()) {
                table.addView((View) row);
            }
        }
    }

    /**
     * The box around the question's bubbles on its page, one bubble wider on each side; null when
     * the question has no bubbles or lies outside the image.
     */
    public static Bitmap cropQuestion(Bitmap page, SheetDimension dimension, AnswerOption option, int[] columnWidths) {
        Point2Double[] points = new BubbleLayout(dimension).getOptionPoints(option, columnWidths);
        if (points.length == 0 || page == null) {
            return null;
        }
        double minX = points[0].x, maxX = points[0].x, minY = points[0].y, maxY = points[0].y;
        for (Point2Double point : points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        // The handed-over page keeps the pixel size the markers were found in.
        double margin = dimension.getBubbleSize();
        int left = (int) Math.max(0, minX - margin);
        int top = (int) Math.max(0, minY - margin);
        int right = (int) Math.min(page.getWidth(), maxX + margin);
        int bottom = (int) Math.min(page.getHeight(), maxY + margin);
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(page, left, top, right - left, bottom - top);
    }
}
