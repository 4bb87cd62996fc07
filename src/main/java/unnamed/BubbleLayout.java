package unnamed;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.DecimalOptionPayload;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.NumericalOptionPayload;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;

/**
 * Bubble centres of a scanned page, in pixels of its bitmap. Positions are taken in grid units
 * as AnswerSheetRenderer draws them: marker [r][c] sits sumOfWidths(c) units right of and 5 * r
 * units below marker [0][0], an option's origin sits on the marker column of its page column,
 * row - 1 units down, and its bubbles lie at fixed unit offsets from that origin. A point is
 * placed between the four markers around it, so a tilted or bent page is followed cell by cell.
 */
public class BubbleLayout {

    public Point2Double[][] markers;

    public BubbleLayout(SheetDimension sheetDimension) {
        this.markers = sheetDimension.sheetMarkers;
    }

    /**
     * The point du units right of marker column (column - 1) and v units below marker row 0, where
     * the page column is columnWidth units wide.
     */
    public final Point2Double toImage(int column, int columnWidth, double du, double v) {
        int c = Math.max(0, Math.min(column - 1, markers[0].length - 2));
        int r = Math.max(0, Math.min((int) Math.floor(v / 5), markers.length - 2));
        double fu = du / columnWidth;
        double fv = (v - 5 * r) / 5;
        Point2Double a = markers[r][c];
        Point2Double b = markers[r][c + 1];
        Point2Double d = markers[r + 1][c];
        Point2Double e = markers[r + 1][c + 1];
        double x = (1 - fu) * (1 - fv) * a.x + fu * (1 - fv) * b.x + (1 - fu) * fv * d.x + fu * fv * e.x;
        double y = (1 - fu) * (1 - fv) * a.y + fu * (1 - fv) * b.y + (1 - fu) * fv * d.y + fu * fv * e.y;
        return new Point2Double(x, y);
    }

    /**
     * One point per marked value of the option, in the order of its marked values.
     */
    public final Point2Double[] getOptionPoints(AnswerOption option, int[] columnWidths) {
        double[][] offsets = getOffsets(option, columnWidths[option.column - 1]);
        Point2Double[] points = new Point2Double[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            points[i] = toImage(option.column, columnWidths[option.column - 1], offsets[i][0], option.row - 1 + offsets[i][1]);
        }
        return points;
    }

    /**
     * [digit row][digit column] centres of an ID block whose origin is (column, row) of
     * position; digit rows start two units below the origin.
     */
    public final Point2Double[][] getIdBlockPoints(Point2Integer position, int digits, int columnWidth) {
        Point2Double[][] points = new Point2Double[10][digits];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < digits; j++) {
                points[i][j] = toImage(position.getX(), columnWidth, 2.5 + j, position.getY() - 1 + 2 + i);
            }
        }
        return points;
    }

    /**
     * The bubble of each digit of rollNumber in the ID block (column 0 the most significant);
     * digit row i stands for (i + rollStartsWith) % 10, as the scanner reads it.
     */
    public final Point2Double[] getRollPoints(int rollNumber, Point2Integer position, int digits, int columnWidth, int rollStartsWith) {
        Point2Double[][] idPoints = getIdBlockPoints(position, digits, columnWidth);
        Point2Double[] points = new Point2Double[digits];
        int rest = rollNumber;
        for (int j = digits - 1; j >= 0; j--) {
            int digit = rest % 10;
            rest = rest / 10;
            points[j] = idPoints[(digit - rollStartsWith % 10 + 10) % 10][j];
        }
        return points;
    }

    /**
     * Middle of the option's first bubble row. The unit is taken from the marker rows of its
     * column, since the column width is not known here.
     */
    public final Point2Double getOptionCenter(AnswerOption option) {
        int c = Math.max(0, Math.min(option.column - 1, markers[0].length - 1));
        double v = option.row - 1;
        int r = Math.max(0, Math.min((int) Math.floor(v / 5), markers.length - 2));
        double downX = (markers[r + 1][c].x - markers[r][c].x) / 5;
        double downY = (markers[r + 1][c].y - markers[r][c].y) / 5;
        double fv = v - 5 * r;
        double originX = markers[r][c].x + downX * fv;
        double originY = markers[r][c].y + downY * fv;
        double[][] offsets = getOffsets(option, 0);
        double du = 0;
        for (double[] offset : offsets) {
            du += offset[0];
        }
        du = offsets.length > 0 ? du / offsets.length : 0;
        // right is down turned a quarter counter-clockwise (y grows downward)
        return new Point2Double(originX + downY * du, originY - downX * du);
    }

    /**
     * {units right, units down} of each bubble from the option's origin, in marked-value order,
     * as AnswerSheetRenderer draws the option type.
     */
    public final double[][] getOffsets(AnswerOption option, int columnWidth) {
        switch (option.type) {
            case THREEOPTION:
                return row(3);
            case FOUROPTION:
                return row(4);
            case FIVEOPTION:
                return row(5);
            case SIXOPTION:
                return row(6);
            case EIGHTOPTION:
                return row(8);
            case TENOPTION:
                return row(10);
            case TRUEORFALSE:
                return new double[][]{{3.5, 0}, {5.5, 0}};
            case EXAMSET_BLOCK: {
                // Set bubbles wrap after the column width less 3 units, each line 2 units tall
                int perRow = columnWidth > 3 ? columnWidth - 3 : option.subIndex;
                double[][] offsets = new double[option.subIndex][];
                for (int i = 0; i < option.subIndex; i++) {
                    offsets[i] = new double[]{2.5 + i % perRow, (i / perRow) * 2 + 1};
                }
                return offsets;
            }
            case MATRIX: {
                MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(option.payload);
                int rows = payload != null ? payload.primaryOptions : 4;
                int columns = payload != null ? payload.secondaryOptions : 5;
                return grid(rows, columns, 0, false);
            }
            case NUMARICAL: {
                NumericalOptionPayload payload = BitmapScaler.parseNumericalPayload(option.payload);
                if (payload != null && (payload.digits > 1 || payload.hasNegetive)) {
                    return grid(10, payload.digits, 0, payload.hasNegetive);
                }
                // A one-digit question is one bubble column of a shared block
                double[][] offsets = new double[10][];
                for (int i = 0; i < 10; i++) {
                    offsets[i] = new double[]{2.5 + option.subIndex, 1 + i};
                }
                return offsets;
            }
            case DECIMAL: {
                DecimalOptionPayload payload = BitmapScaler.parseDecimalPayload(option.payload);
                if (payload == null) {
                    payload = new DecimalOptionPayload(false, 2, false);
                }
                return grid(payload.decimalAllowed ? 11 : 10, payload.digits, option.subIndex * 4, payload.hasNegetive);
            }
            default:
                return new double[0][];
        }
    }

    private static double[][] row(int count) {
        double[][] offsets = new double[count][];
        for (int i = 0; i < count; i++) {
            offsets[i] = new double[]{2.5 + i, 0};
        }
        return offsets;
    }

    /**
     * rows x columns bubbles one unit below the origin row, value k = column + row * columns; a
     * minus bubble, when there is one, comes last and sits on the origin row in the second column.
     */
    private static double[][] grid(int rows, int columns, double shift, boolean negative) {
        double[][] offsets = new double[rows * columns + (negative ? 1 : 0)][];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                offsets[j + i * columns] = new double[]{shift + 2.5 + j, 1 + i};
            }
        }
        if (negative) {
            offsets[offsets.length - 1] = new double[]{shift + 3.5, 0};
        }
        return offsets;
    }
}
