package unnamed;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;

/**
 * PLACEHOLDER on branch issue-5 only, so that ReportMailer -> AnswerSheetOverlay compiles here:
 * the sheet geometry (where AnswerSheetRenderer draws markers and options) is issue 4's work.
 * On merge take issue 4's BubbleLayout and drop this file. Until then a report's sheet-image
 * pages are left out (ReportMailer catches the exception and sends the report without them).
 */
public class BubbleLayout {
    public BubbleLayout(SheetDimension sheetDimension) {
        throw new UnsupportedOperationException("BubbleLayout: the scanner's sheet geometry (issue 4) is not merged yet");
    }

    public Point2Double[] getOptionPoints(AnswerOption option, int[] columnWidthInBubbles) {
        throw new UnsupportedOperationException();
    }

    public Point2Double getOptionCenter(AnswerOption option) {
        throw new UnsupportedOperationException();
    }

    public Point2Double[] getRollPoints(int pageIndex, Point2Integer position, int rollDigits, int columnWidthInBubbles, int rollStartDigit) {
        throw new UnsupportedOperationException();
    }
}
