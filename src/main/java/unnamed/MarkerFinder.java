/*
 * Locates the registration markers of a scanned answer sheet in a bitmap and stores their centres
 * in SheetDimension.sheetMarkers. That grid has one row per five bubble rows plus one, and one
 * column per template column plus one. detectSheet scales the corner layout to the bitmap, then
 * scanFromRandomCorner runs the four corner scanners; each walks diagonals inward from its corner
 * and stores the first candidate that passes the ScannerUtil checks. With all four corners set,
 * checkGridByColumns (stops at the first miss) or fillAllMarkers (fills what it can, then
 * interpolates) completes the interior by predicting points between known markers and refining
 * them with findNearbyMarker, and isGridConsistent then checks row spacing. Static counters record
 * kinds of failure across calls, one of them switches detectSheet to the tolerant fill strategy,
 * and reset clears them.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alveto.omrevaluator.serializable.SheetImageConfigure;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ScannerUtil;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;

import java.util.ArrayList;
import java.util.Random;

/**
 * Instances hold only edgeTolerance and maxScore; the counters and noiseRatio are static, so every
 * instance shares them and they persist between scans until reset is called.
 */
public class MarkerFinder {
    /**
     * Fill tolerance handed to ScannerUtil.isFilled when vetting corner candidates;
     * findNearbyMarker uses its own fixed 0.3 instead.
     */
    public double edgeTolerance = 0.5;
    /**
     * Incremented by detectSheet when the corner search does not succeed and at most two boxes
     * were collected.
     */
    public static int emptyCount = 0;
    /**
     * Incremented by detectSheet when more than two boxes exist but the progress branch was not
     * taken; with a null imageSource even a full four-corner hit lands here.
     */
    public static int partialCount = 0;
    /**
     * Counts grid-fill failures; once it exceeds maxLayoutFailCount (from the sixth failure on
     * with the default 5) detectSheet switches to fillAllMarkers.
     */
    public static int layoutFailCount = 0;
    public static int maxLayoutFailCount = 5;
    /**
     * Counts grids that filled completely but failed isGridConsistent.
     */
    public static int spacingFailCount = 0;
    /**
     * Passed to every estimateDarknessThreshold call in this class, for corner and interior
     * markers alike.
     */
    public static double noiseRatio = 0.3;

    /**
     * Restores the shared counters and noiseRatio to their initial values; maxLayoutFailCount is
     * left as it is.
     */
    public static void reset() {
        emptyCount = 0;
        partialCount = 0;
        layoutFailCount = 0;
        spacingFailCount = 0;
        noiseRatio = 0.3;
    }

    /**
     * Searches the bottom-left region anchored at (topCornerWidth, bottomCornerHeight − 1), moving
     * right and up, and on success writes the centre to the last marker row, column 0, and appends
     * one DetectedBox. Returns false without scanning when darkness exceeds maxScore.
     */
    public final boolean scanBottomLeft(Bitmap bitmap, SheetDimension dimension, double stepSize, SheetImageConfigure config, double darkness, ArrayList<DetectedBox> boxes) {
        if (darkness > maxScore) {
            return false;
        }
        // markerSize bounds the square searched: right offsets reach markerSize and upward offsets
        // stay below it, and range = 2 × markerSize diagonals covers that whole square.
        int markerSize = config.squarelength;
        int range = markerSize * 2;
        // Integer mark size used by the ScannerUtil checks: the vertical span between the corner
        // lines minus one marker, divided by ScoreState.nextValue() times (5 × (marker rows − 1) +
        // 1); with five marker rows that second factor is 21. A zero divisor throws
        // ArithmeticException.
        int bubbleSize = (config.bottomCornerHeight - config.topCornerHeight - markerSize) / (ScoreState.nextValue() * (5 * (dimension.sheetMarkers.length - 1) + 1));
        boolean found = false;
        if (Math.abs(OmrEvaluatorUtils.getCurrentMinutes() - ScoreState.getScore()) > 50000) {
            return false;
        }
        // Walk diagonals away from the corner until a marker is found
        for (int row = 0; row < range; row += stepSize) {
            // Diagonal index row is the set of points whose right offset plus upward offset equals
            // row; below markerSize the whole diagonal fits, so col runs from row (on the bottom
            // edge) down to 0 (on the left edge).
            if (row < markerSize) {
                int stop = -1;
                // col and row are ints updated with a double step, so each compound assignment
                // truncates toward zero: with stepSize 2.5, col 4 becomes 1 and then −1, which
                // ends the walk.
                for (int col = row; col > stop; col -= stepSize) {
                    // The configured corner lines must keep every probed point inside the bitmap,
                    // since Bitmap.getPixel throws IllegalArgumentException for coordinates
                    // outside it.
                    int px = (int) (col + config.topCornerWidth);
                    int py = (int) (config.bottomCornerHeight - 1 - row + col);
                    // A candidate passes four checks in turn: a dark seed pixel, isFilled at
                    // bubbleSize with edgeTolerance, hasDarkCross at 1.5 × bubbleSize, and
                    // isMarkedAt at the centre refined by findMarkCenter.
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0] = center;
                                // Pushing row past range ends the outer loop after its increment
                                // while break leaves the inner loop, so only the first accepted
                                // candidate is stored and boxed.
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0].x, (int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            } else {
                // Past markerSize the diagonal is clipped: col starts at markerSize and stops
                // above row − markerSize, keeping the upward offset row − col below markerSize.
                // Example with markerSize 10 and row 15: col runs 10 down to 6.
                int stop = row - markerSize;
                for (int col = markerSize; col > stop; col -= stepSize) {
                    int px = (int) (col + config.topCornerWidth);
                    int py = (int) (config.bottomCornerHeight - 1 - row + col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0] = center;
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0].x, (int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][0].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // found stays false when no diagonal yields a confirmed marker, and the bottom-left cell
        // is then left unset.
        return found;
    }

    /**
     * Same diagonal walk as scanBottomLeft, anchored at (topCornerWidth, topCornerHeight) and
     * moving right and down; the result goes to sheetMarkers[0][0].
     */
    public final boolean scanTopLeft(Bitmap bitmap, SheetDimension dimension, double stepSize, SheetImageConfigure config, double darkness, ArrayList<DetectedBox> boxes) {
        if (darkness > maxScore) {
            return false;
        }
        int markerSize = config.squarelength;
        int range = markerSize * 2;
        int bubbleSize = (config.bottomCornerHeight - config.topCornerHeight - markerSize) / (ScoreState.nextValue() * (5 * (dimension.sheetMarkers.length - 1) + 1));
        boolean found = false;
        for (int row = 0; row < range; row += stepSize) {
            if (row < markerSize) {
                int stop = -1;
                for (int col = row; col > stop; col -= stepSize) {
                    int px = (int) (col + config.topCornerWidth);
                    // Right offset col plus downward offset row − col always sums to row, so one
                    // pass of the inner loop covers one diagonal from the top edge to the left
                    // edge.
                    int py = (int) (config.topCornerHeight + row - col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[0][0] = center;
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[0][0].x, (int) dimension.sheetMarkers[0][0].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            } else {
                // Same clipping as the other scanners: the downward offset row − col stays below
                // markerSize.
                int stop = row - markerSize;
                for (int col = markerSize; col > stop; col -= stepSize) {
                    int px = (int) (col + config.topCornerWidth);
                    int py = (int) (config.topCornerHeight + row - col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[0][0] = center;
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[0][0].x, (int) dimension.sheetMarkers[0][0].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Mirror of scanBottomLeft anchored at (bottomCornerWidth − 1, bottomCornerHeight − 1), moving
     * left and up; the centre goes to the last row's last column.
     */
    public final boolean scanBottomRight(Bitmap bitmap, SheetDimension dimension, double stepSize, SheetImageConfigure config, double darkness, ArrayList<DetectedBox> boxes) {
        if (darkness > maxScore) {
            return false;
        }
        int markerSize = config.squarelength;
        // Unlike the other corners, the diagonal count here is markerSize times
        // ScoreState.nextValue() rather than a fixed 2 × markerSize.
        int range = markerSize * ScoreState.nextValue();
        int bubbleSize = (config.bottomCornerHeight - config.topCornerHeight - markerSize) / (ScoreState.nextValue() * (5 * (dimension.sheetMarkers.length - 1) + 1));
        boolean found = false;
        for (int row = 0; row < range; row += stepSize) {
            if (row < markerSize) {
                int stop = -1;
                for (int col = row; col > stop; col -= stepSize) {
                    // px moves left from the right corner line as col grows, the horizontal mirror
                    // of the left-side scanners.
                    int px = (int) (config.bottomCornerWidth - 1 - col);
                    int py = (int) (config.bottomCornerHeight - 1 - row + col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1] = center;
                                row = markerSize * 2 + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1].x, (int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            } else {
                int stop = row - markerSize;
                for (int col = markerSize; col > stop; col -= stepSize) {
                    int px = (int) (config.bottomCornerWidth - 1 - col);
                    int py = (int) (config.bottomCornerHeight - 1 - row + col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1] = center;
                                row = markerSize * 2 + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1].x, (int) dimension.sheetMarkers[dimension.sheetMarkers.length - 1][dimension.sheetMarkers[0].length - 1].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Runs one detection attempt for section sectionIndex and returns the filled SheetDimension,
     * or null after reporting whatever corner boxes were found. The static counters change on each
     * failure path, so repeated calls can change the strategy used later.
     */
    public SheetDimension detectSheet(ScanInput scanInput, ImageSource imageSource, DetectionListener detectionListener, boolean scanDiagonalsFirst, int sectionIndex) {
        // One marker row per five bubble rows plus one: 20 rows give 5 marker rows, and integer
        // division drops a partial group, so 22 rows also give 5.
        int rowCount = scanInput.template.getRows(sectionIndex) / 5 + 1;
        int colCount = scanInput.template.getColumns(sectionIndex) + 1;
        SheetDimension sheetDimension = new SheetDimension();
        sheetDimension.sheetMarkers = new Point2Double[rowCount][colCount];
        Bitmap bitmap = scanInput.bitmap;
        sheetDimension.setHeight(bitmap.getHeight());
        sheetDimension.setWidth(bitmap.getWidth());
        ArrayList<DetectedBox> boxes = new ArrayList<>();
        SheetImageConfigure config;
        // A configuration measured for this exact height is used as is; any other size gets pixel
        // values derived from the stored percentages.
        if (scanInput.imageConfigure.imageHeight == bitmap.getHeight()) {
            config = scanInput.imageConfigure;
        } else {
            // Scale the percentage-based corner layout to this bitmap
            config = new SheetImageConfigure();
            config.imageHeight = bitmap.getHeight();
            config.imageWidth = bitmap.getWidth();
            // The marker side follows the shorter image side: a 1600 × 1200 bitmap with
            // squarelengthPercent 5 gets 1200 × 5 / 100 = 60 pixels.
            if (config.imageWidth > config.imageHeight) {
                config.squarelength = (config.imageHeight * scanInput.imageConfigure.squarelengthPercent) / 100;
            } else {
                config.squarelength = (scanInput.imageConfigure.squarelengthPercent * config.imageWidth) / 100;
            }
            // Multiplying before dividing keeps integer percent math precise; height 1200 with
            // bottomCornerHeightPercent 95 gives 1140.
            config.bottomCornerHeight = (config.imageHeight * scanInput.imageConfigure.bottomCornerHeightPercent) / 100;
            config.bottomCornerWidth = (config.imageWidth * scanInput.imageConfigure.bottomCornerWidthPercent) / 100;
            config.topCornerHeight = (config.imageHeight * scanInput.imageConfigure.topCornerHeightPercent) / 100;
            config.topCornerWidth = (config.imageWidth * scanInput.imageConfigure.topCornerWidthPercent) / 100;
        }
        // Sum of the section's column widths in bubbles plus one; widths {4, 4, 4} give 13.
        int bubbleCount = ResultCalculator.sumInts(scanInput.template.getColumnWidthInBubbles(sectionIndex)) + 1;
        // Image width minus twice topCornerWidth and one marker side, divided into 5 × bubbleCount
        // steps. Example: width 1000, topCornerWidth 50, marker 40 and bubbleCount 13 give 860 /
        // 65 ≈ 13.2.
        double stepSize = (bitmap.getWidth() - 2 * config.topCornerWidth - config.squarelength) * 1.0 / (5 * bubbleCount);
        // ScoreState.nextValue() is integral, as its use in the int bubbleSize expressions shows,
        // so dividing it by 2 truncates before the multiplication by stepSize.
        boolean markersFound = scanFromRandomCorner(bitmap, sheetDimension, ScoreState.nextValue() / 2 * stepSize, config, detectionListener, boxes);
        // Progress 60 and the box report happen only for a full corner hit with an image source;
        // any other outcome is classified by how many corner boxes were collected before the
        // search stopped.
        if (imageSource != null && markersFound) {
            imageSource.onProgress(60);
            detectionListener.onDetected(boxes);
        } else if (boxes.size() > 2) {
            partialCount++;
        } else {
            emptyCount++;
        }
        if (markersFound) {
            boolean gridReady;
            // After more than maxLayoutFailCount earlier fill failures, or when the caller asks
            // for it, the tolerant fillAllMarkers is used; otherwise checkGridByColumns gives up
            // at the first interior marker it cannot find.
            if (layoutFailCount > maxLayoutFailCount || scanDiagonalsFirst) {
                gridReady = fillAllMarkers(bitmap, sheetDimension, scanInput.template, detectionListener, boxes, sectionIndex);
            } else {
                gridReady = checkGridByColumns(bitmap, sheetDimension, scanInput.template, detectionListener, boxes, sectionIndex);
            }
            if (gridReady) {
                // A complete grid is returned only if its row spacing is even; uneven spacing
                // counts as a spacing failure and falls through to the null return.
                if (isGridConsistent(sheetDimension)) {
                    if (imageSource != null) {
                        imageSource.onProgress(90);
                    }
                    return sheetDimension;
                }
                spacingFailCount++;
            } else {
                layoutFailCount++;
            }
        }
        // Every failure path reaches here and reports the boxes collected so far, possibly none,
        // before returning null.
        detectionListener.onDetected(boxes);
        return null;
    }

    /**
     * Mirror of scanTopLeft anchored at (bottomCornerWidth − 1, topCornerHeight), moving left and
     * down; the centre goes to row 0, last column.
     */
    public final boolean scanTopRight(Bitmap bitmap, SheetDimension dimension, double stepSize, SheetImageConfigure config, double darkness, ArrayList<DetectedBox> boxes) {
        if (darkness > maxScore) {
            return false;
        }
        int markerSize = config.squarelength;
        int range = markerSize * 2;
        ScoreState.nextValue();
        // Same bubbleSize formula as the other scanners, computed after one extra
        // ScoreState.nextValue() call whose result is not used.
        int bubbleSize = (config.bottomCornerHeight - config.topCornerHeight - markerSize) / (ScoreState.nextValue() * (5 * (dimension.sheetMarkers.length - 1) + 1));
        boolean found = false;
        for (int row = 0; row < range; row += stepSize) {
            if (row < markerSize) {
                int stop = -1;
                for (int col = row; col > stop; col -= stepSize) {
                    int px = (int) (config.bottomCornerWidth - 1 - col);
                    int py = (int) (config.topCornerHeight + row - col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1] = center;
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1].x, (int) dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            } else {
                int stop = row - markerSize;
                for (int col = markerSize; col > stop; col -= stepSize) {
                    int px = (int) (config.bottomCornerWidth - 1 - col);
                    int py = (int) (config.topCornerHeight + row - col);
                    if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, py), darkness)) {
                        if (ScannerUtil.isFilled(bitmap, px, py, bubbleSize, (double) edgeTolerance)
                            && ScannerUtil.hasDarkCross(bitmap, px, py, (int) (1.5 * bubbleSize), darkness)) {
                            Point2Double center = ScannerUtil.findMarkCenter(bitmap, bubbleSize, px, py, false, darkness);
                            if (ScannerUtil.isMarkedAt(bitmap, center, bubbleSize, darkness)) {
                                dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1] = center;
                                row = range + 1;
                                found = true;
                                boxes.add(new DetectedBox((int) dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1].x, (int) dimension.sheetMarkers[0][dimension.sheetMarkers[0].length - 1].y, bubbleSize, bitmap.getWidth(), bitmap.getHeight()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Counts null cells across the whole grid, corners included; each row's own length bounds its
     * inner loop.
     */
    public final int countMissing(Point2Double[][] matrix) {
        int count = 0;
        for (int row = 0; row < matrix.length; row++) {
            for (int col = 0; col < matrix[row].length; col++) {
                if (matrix[row][col] == null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the x where the line through start and end crosses y = lineY. Example: start (10,
     * 0), end (20, 100) and lineY 50 give 10 − 0.1 × (0 − 50) = 15. With equal y values the slope
     * divides by zero in double arithmetic and yields an infinite or NaN result, not an exception.
     */
    public final double intersectX(Point2Double start, Point2Double end, int lineY) {
        double deltaX = end.x - start.x;
        double deltaY = end.y - start.y;
        return start.x - (deltaX / deltaY) * (start.y - lineY);
    }

    /**
     * Counterpart for the vertical line x = lineX: start (0, 10), end (100, 30) and lineX 50 give
     * 10 − 0.2 × (0 − 50) = 20.
     */
    public final double intersectY(Point2Double start, Point2Double end, int lineX) {
        double deltaX = end.x - start.x;
        double deltaY = end.y - start.y;
        return start.y - (deltaY / deltaX) * (start.x - lineX);
    }

    // Neighbouring row gaps in the first and last column must have a ratio between 0.8 and 1.2
    public final boolean isGridConsistent(SheetDimension dimension) {
        Point2Double[][] markers = dimension.sheetMarkers;
        for (int row = 0; row < markers.length - 2; row++) {
            double gapAbove = markers[row][0].y - markers[row + 1][0].y;
            double gapBelow = markers[row + 1][0].y - markers[row + 2][0].y;
            double ratio = gapAbove / gapBelow;
            if (ratio > 1.2 || ratio < 0.8) {
                return false;
            }
        }
        for (int row = 0; row < markers.length - 2; row++) {
            double gapAbove = markers[row][markers[0].length - 1].y - markers[row + 1][markers[0].length - 1].y;
            double gapBelow = markers[row + 1][markers[0].length - 1].y - markers[row + 2][markers[0].length - 1].y;
            double ratio = gapAbove / gapBelow;
            if (ratio > 1.2 || ratio < 0.8) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the interior cells of column col top to bottom, each predicted from the cell above
     * (filled just before, for row > 1) and the column's bottom marker, then refined by
     * findNearbyMarker along that line. Returns false at the first miss and leaves that cell and
     * those below unchanged.
     */
    public final boolean predictColumn(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, int col) {
        for (int row = 1; row < dimension.sheetMarkers.length - 1; row++) {
            // interpolatePoint receives 1 and totalRows + 1 − row; with 5 marker rows, row 1 gets
            // 1 and 5 and row 3 gets 1 and 3.
            Point2Double predicted = ScannerUtil.interpolatePoint(
                dimension.sheetMarkers[row - 1][col],
                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][col],
                1, (dimension.sheetMarkers.length + 1) - row);
            Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                dimension.sheetMarkers[row - 1][col],
                dimension.sheetMarkers[dimension.sheetMarkers.length - 1][col], true);
            if (detected == null) {
                return false;
            }
            dimension.sheetMarkers[row][col] = detected;
        }
        return true;
    }

    /**
     * Tolerant counterpart of predictColumn: cells already found are kept, and each null interior
     * cell is searched with a miss counted instead of ending the loop. Both ends of the column
     * must already be set.
     */
    public final int fillMissingColumn(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, int col) {
        int totalRows = dimension.sheetMarkers.length;
        int unmatched = 0;
        for (int row = 1; row < totalRows - 1; row++) {
            if (dimension.sheetMarkers[row][col] != null) {
                continue;
            }
            // With the cell above known, the prediction steps from it; otherwise it spans from the
            // top marker with row and totalRows as the interpolation arguments.
            if (dimension.sheetMarkers[row - 1][col] != null) {
                Point2Double predicted = ScannerUtil.interpolatePoint(
                    dimension.sheetMarkers[row - 1][col],
                    dimension.sheetMarkers[totalRows - 1][col],
                    1, (totalRows + 1) - row);
                Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                    dimension.sheetMarkers[row - 1][col],
                    dimension.sheetMarkers[totalRows - 1][col], true);
                if (detected != null) {
                    dimension.sheetMarkers[row][col] = detected;
                } else {
                    unmatched++;
                }
            } else {
                Point2Double predicted = ScannerUtil.interpolatePoint(
                    dimension.sheetMarkers[0][col],
                    dimension.sheetMarkers[totalRows - 1][col],
                    row, totalRows);
                Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                    dimension.sheetMarkers[0][col],
                    dimension.sheetMarkers[totalRows - 1][col], true);
                if (detected != null) {
                    dimension.sheetMarkers[row][col] = detected;
                } else {
                    unmatched++;
                }
            }
        }
        // The number of interior cells of this column still null after the pass.
        return unmatched;
    }

    /**
     * Fills the interior cells of one marker row left to right, each predicted from the cell on
     * its left and the row's last marker and weighted by bubble widths. The row's first and last
     * markers must already be set; returns false at the first miss.
     */
    public final boolean predictRowFromStart(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, int row, int sectionIndex) {
        int totalCols = dimension.sheetMarkers[0].length;
        int totalBubbles = ResultCalculator.sumInts(template.getColumnWidthInBubbles(sectionIndex)) + 1;
        for (int col = 1; col < totalCols - 1; col++) {
            // remaining is totalBubbles minus ResultCalculator.prefixSum of the widths up to col −
            // 1, and offset is the width of the column just passed; these two numbers are the
            // interpolation arguments, so unequal column widths give unequal marker steps.
            int remaining = totalBubbles - ResultCalculator.prefixSum(template.getColumnWidthInBubbles(sectionIndex), col - 1);
            int offset = template.getColumnWidthInBubbles(sectionIndex)[col - 1];
            Point2Double predicted = ScannerUtil.interpolatePoint(
                dimension.sheetMarkers[row][col - 1],
                dimension.sheetMarkers[row][totalCols - 1],
                offset, remaining);
            Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                dimension.sheetMarkers[row][col - 1],
                dimension.sheetMarkers[row][totalCols - 1], false);
            if (detected == null) {
                return false;
            }
            dimension.sheetMarkers[row][col] = detected;
        }
        return true;
    }

    /**
     * Row counterpart of fillMissingColumn: keeps found cells, searches each null interior cell of
     * the row and returns how many stayed null. The row's first and last markers must be set.
     */
    public final int fillRowGaps(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, int row, int sectionIndex) {
        int totalMarkers = dimension.sheetMarkers[0].length;
        int totalBubbles = ResultCalculator.sumInts(template.getColumnWidthInBubbles(sectionIndex)) + 1;
        int unmatched = 0;
        for (int col = 1; col < totalMarkers - 1; col++) {
            if (dimension.sheetMarkers[row][col] != null) {
                continue;
            }
            if (dimension.sheetMarkers[row][col - 1] != null) {
                int remaining = totalBubbles - ResultCalculator.prefixSum(template.getColumnWidthInBubbles(sectionIndex), col - 1);
                int offset = template.getColumnWidthInBubbles(sectionIndex)[col - 1];
                Point2Double predicted = ScannerUtil.interpolatePoint(
                    dimension.sheetMarkers[row][col - 1],
                    dimension.sheetMarkers[row][totalMarkers - 1],
                    offset, remaining);
                Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                    dimension.sheetMarkers[row][col - 1],
                    dimension.sheetMarkers[row][totalMarkers - 1], false);
                if (detected != null) {
                    dimension.sheetMarkers[row][col] = detected;
                } else {
                    unmatched++;
                }
            } else {
                // Without a left neighbour, the point is placed from the row's first marker using
                // the prefix sum of widths up to col out of totalBubbles.
                int filled = ResultCalculator.prefixSum(template.getColumnWidthInBubbles(sectionIndex), col);
                Point2Double predicted = ScannerUtil.interpolatePoint(
                    dimension.sheetMarkers[row][0],
                    dimension.sheetMarkers[row][totalMarkers - 1],
                    filled, totalBubbles);
                Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                    dimension.sheetMarkers[row][0],
                    dimension.sheetMarkers[row][totalMarkers - 1], false);
                if (detected != null) {
                    dimension.sheetMarkers[row][col] = detected;
                } else {
                    unmatched++;
                }
            }
        }
        return unmatched;
    }

    /**
     * Completes the grid as far as possible instead of stopping at a miss. The order matters: the
     * top and bottom rows are filled first so more columns have both end markers, then those
     * columns, then the interior rows whose two ends are now known.
     */
    public final boolean fillAllMarkers(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, DetectionListener detectionListener, ArrayList<DetectedBox> boxes, int sectionIndex) {
        int totalRows = dimension.sheetMarkers.length;
        int totalCols = dimension.sheetMarkers[0].length;
        fillRowGaps(bitmap, dimension, template, 0, sectionIndex);
        fillRowGaps(bitmap, dimension, template, totalRows - 1, sectionIndex);
        for (int col = 0; col < totalCols; col++) {
            if (dimension.sheetMarkers[0][col] != null && dimension.sheetMarkers[totalRows - 1][col] != null) {
                fillMissingColumn(bitmap, dimension, template, col);
            }
        }
        if (countMissing(dimension.sheetMarkers) == 0) {
            return true;
        }
        for (int row = 1; row < totalRows - 1; row++) {
            if (dimension.sheetMarkers[row][0] != null && dimension.sheetMarkers[row][totalCols - 1] != null) {
                fillRowGaps(bitmap, dimension, template, row, sectionIndex);
            }
        }
        int stillMissing = countMissing(dimension.sheetMarkers);
        if (stillMissing == 0) {
            return true;
        }
        // More than a quarter of the cells still missing fails without prediction: a 5 × 13 grid
        // has 65 cells, so 17 or more missing fails while 16 goes on.
        int totalCells = totalCols * totalRows;
        double tolerance = 0.25;
        if (stillMissing > totalCells * tolerance) {
            return false;
        }
        // predictMissingMarkers writes a found or interpolated point into each cell it visits. The
        // second pass exists because a row's interior cells are visited before its last-column
        // cell, so cells skipped for lack of a right end can be filled once that end exists.
        predictMissingMarkers(bitmap, dimension, template, sectionIndex);
        if (countMissing(dimension.sheetMarkers) == 0) {
            return true;
        }
        predictMissingMarkers(bitmap, dimension, template, sectionIndex);
        return countMissing(dimension.sheetMarkers) == 0;
    }

    /**
     * Strict fill: rows 0 and last first, then every column top to bottom. The first marker
     * findNearbyMarker cannot find returns false, and cells filled up to then stay in the grid.
     */
    public final boolean checkGridByColumns(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, DetectionListener detectionListener, ArrayList<DetectedBox> boxes, int sectionIndex) {
        int totalRows = dimension.sheetMarkers.length;
        int totalCols = dimension.sheetMarkers[0].length;
        if (!predictRowFromStart(bitmap, dimension, template, 0, sectionIndex)) {
            return false;
        }
        if (!predictRowFromStart(bitmap, dimension, template, totalRows - 1, sectionIndex)) {
            return false;
        }
        for (int col = 0; col < totalCols; col++) {
            if (!predictColumn(bitmap, dimension, template, col)) {
                return false;
            }
        }
        return true;
    }

    // Fills each gap with a found marker or, failing that, with the interpolated point
    public final int predictMissingMarkers(Bitmap bitmap, SheetDimension dimension, SheetTemplate2 template, int sectionIndex) {
        int unmatched = 0;
        int totalRows = dimension.sheetMarkers.length;
        int totalCols = dimension.sheetMarkers[0].length;
        int totalBubbles = ResultCalculator.sumInts(template.getColumnWidthInBubbles(sectionIndex)) + 1;
        for (int row = 0; row < totalRows; row++) {
            for (int col = 0; col < totalCols; col++) {
                if (dimension.sheetMarkers[row][col] != null) {
                    continue;
                }
                Point2Double predicted = null;
                if (dimension.sheetMarkers[0][col] != null && dimension.sheetMarkers[totalRows - 1][col] != null) {
                    // row − 1 cannot be negative here: a null cell in row 0 is its own column top,
                    // so the branch above is not entered for it.
                    if (dimension.sheetMarkers[row - 1][col] != null) {
                        predicted = ScannerUtil.interpolatePoint(
                            dimension.sheetMarkers[row - 1][col],
                            dimension.sheetMarkers[totalRows - 1][col],
                            1, (totalRows + 1) - row);
                        Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                            dimension.sheetMarkers[row - 1][col],
                            dimension.sheetMarkers[totalRows - 1][col], true);
                        if (detected != null) {
                            dimension.sheetMarkers[row][col] = detected;
                        } else {
                            dimension.sheetMarkers[row][col] = predicted;
                            dimension.predictedMarkers.add(predicted);
                            unmatched++;
                        }
                        continue;
                    } else {
                        predicted = ScannerUtil.interpolatePoint(
                            dimension.sheetMarkers[0][col],
                            dimension.sheetMarkers[totalRows - 1][col],
                            row, totalRows);
                        Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                            dimension.sheetMarkers[0][col],
                            dimension.sheetMarkers[totalRows - 1][col], true);
                        if (detected != null) {
                            dimension.sheetMarkers[row][col] = detected;
                        } else {
                            dimension.sheetMarkers[row][col] = predicted;
                            dimension.predictedMarkers.add(predicted);
                            unmatched++;
                        }
                        continue;
                    }
                }
                if (dimension.sheetMarkers[row][0] == null) {
                    continue;
                }
                if (dimension.sheetMarkers[row][totalCols - 1] == null) {
                    continue;
                }
                // col − 1 cannot be negative: at col 0 the row's first marker is the cell itself,
                // which is null, so the loop continued above.
                if (dimension.sheetMarkers[row][col - 1] == null) {
                    int filled = ResultCalculator.prefixSum(template.getColumnWidthInBubbles(sectionIndex), col);
                    predicted = ScannerUtil.interpolatePoint(
                        dimension.sheetMarkers[row][0],
                        dimension.sheetMarkers[row][totalCols - 1],
                        filled, totalBubbles);
                    Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                        dimension.sheetMarkers[row][0],
                        dimension.sheetMarkers[row][totalCols - 1], false);
                    if (detected != null) {
                        dimension.sheetMarkers[row][col] = detected;
                    } else {
                        unmatched++;
                        dimension.sheetMarkers[row][col] = predicted;
                        dimension.predictedMarkers.add(predicted);
                    }
                    continue;
                }
                // Row-direction step from the left neighbour, with the same bubble-width arguments
                // as predictRowFromStart.
                int remaining = totalBubbles - ResultCalculator.prefixSum(template.getColumnWidthInBubbles(sectionIndex), col - 1);
                int offset = template.getColumnWidthInBubbles(sectionIndex)[col - 1];
                predicted = ScannerUtil.interpolatePoint(
                    dimension.sheetMarkers[row][col - 1],
                    dimension.sheetMarkers[row][totalCols - 1],
                    offset, remaining);
                Point2Double detected = findNearbyMarker(bitmap, predicted, dimension.getBubbleSize(),
                    dimension.sheetMarkers[row][col - 1],
                    dimension.sheetMarkers[row][totalCols - 1], false);
                if (detected != null) {
                    dimension.sheetMarkers[row][col] = detected;
                } else {
                    dimension.sheetMarkers[row][col] = predicted;
                    dimension.predictedMarkers.add(predicted);
                    unmatched++;
                }
            }
        }
        return unmatched;
    }

    // Looks for all four corner markers, starting at a randomly chosen corner
    public final boolean scanFromRandomCorner(Bitmap bitmap, SheetDimension dimension, double stepSize, SheetImageConfigure config, DetectionListener detectionListener, ArrayList<DetectedBox> boxes) {
        int markerSize = config.squarelength;
        Random random = new Random();
        // nextInt(4) already yields 0 to 3, so the modulo changes nothing and each case can be
        // taken.
        int corner = random.nextInt(4) % 4;
        switch (corner) {
            case 0:
                // The four offsets are points half a marker inside each corner line, and each
                // darkness threshold is estimated on a markerSize square at the matching pair of
                // offsets.
                int leftOffset = config.topCornerWidth + (markerSize / 2);
                int topOffset = config.topCornerHeight + (markerSize / 2);
                int bottomOffset = config.bottomCornerHeight - (markerSize / 2);
                int rightOffset = config.bottomCornerWidth - (markerSize / 2);
                int scanSize = markerSize;
                // Border passed to estimateDarknessThreshold; findNearbyMarker uses 50.
                int borderSize = 25;
                double threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                break;
            case 1:
                // Locals declared in case 0 stay in scope for the whole switch body, but their
                // initializers run only when case 0 is taken, so each later case must assign them
                // again.
                leftOffset = config.topCornerWidth + (markerSize / 2);
                topOffset = config.topCornerHeight + (markerSize / 2);
                bottomOffset = config.bottomCornerHeight - (markerSize / 2);
                rightOffset = config.bottomCornerWidth - (markerSize / 2);
                scanSize = markerSize;
                borderSize = 25;
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                break;
            case 2:
                leftOffset = config.topCornerWidth + (markerSize / 2);
                topOffset = config.topCornerHeight + (markerSize / 2);
                bottomOffset = config.bottomCornerHeight - (markerSize / 2);
                rightOffset = config.bottomCornerWidth - (markerSize / 2);
                scanSize = markerSize;
                borderSize = 25;
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                break;
            case 3:
                leftOffset = config.topCornerWidth + (markerSize / 2);
                topOffset = config.topCornerHeight + (markerSize / 2);
                bottomOffset = config.bottomCornerHeight - (markerSize / 2);
                rightOffset = config.bottomCornerWidth - (markerSize / 2);
                scanSize = markerSize;
                borderSize = 25;
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, leftOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopLeft(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, topOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanTopRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                threshold = ScannerUtil.estimateDarknessThreshold(bitmap, rightOffset, bottomOffset, scanSize, scanSize, borderSize, noiseRatio);
                if (!scanBottomRight(bitmap, dimension, stepSize, config, threshold, boxes)) {
                    return false;
                }
                break;
        }
        return true;
    }

    // Checks the predicted point first, then probes along the line through the two reference markers
    public final Point2Double findNearbyMarker(Bitmap bitmap, Point2Double point, double markerSize, Point2Double lineStart, Point2Double lineEnd, boolean vertical) {
        // radius truncates markerSize + 1, so a size of 12.6 gives 13, and the threshold window is
        // 2 × radius wide and high with border 50.
        int radius = (int) (markerSize + 1);
        int centerX = (int) point.x;
        int centerY = (int) point.y;
        double threshold = ScannerUtil.estimateDarknessThreshold(bitmap, centerX, centerY, radius * 2, radius * 2, 50, noiseRatio);
        // When the predicted pixel is itself dark, the centre is sought from it directly with the
        // same fill fraction 0.3 used for the probes.
        if (ScannerUtil.isDarkPixel(bitmap.getPixel((int) point.x, (int) point.y), threshold)) {
            Point2Double center = ScannerUtil.findMarkCenter(bitmap, radius, (int) point.x, (int) point.y, false, threshold);
            return ScannerUtil.isFilled(bitmap, (int) center.x, (int) center.y, radius, 0.3)
                ? center
                : null;
        }
        // step is radius / 3 in integer math: radius 13 gives 4, so the vertical search probes 4,
        // 8, 12, 16 and 20 pixels below and then above, while the horizontal search tries only 4
        // and 8. A radius below 3 gives step 0, no probes and a null result.
        int step = radius / 3;
        if (vertical) {
            for (int probeY = step; probeY < step * 6; probeY += step) {
                // x is read from the line through the two reference markers at the probe's y, not
                // taken from the predicted x, so the probes follow a tilted column.
                int px = (int) intersectX(lineStart, lineEnd, centerY + probeY);
                if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, centerY + probeY), threshold)) {
                    Point2Double center = ScannerUtil.findMarkCenter(bitmap, radius, px, centerY + probeY, false, threshold);
                    return ScannerUtil.isFilled(bitmap, (int) center.x, (int) center.y, radius, 0.3)
                        ? center
                        : null;
                }
                px = (int) intersectX(lineStart, lineEnd, centerY - probeY);
                if (ScannerUtil.isDarkPixel(bitmap.getPixel(px, centerY - probeY), threshold)) {
                    Point2Double center = ScannerUtil.findMarkCenter(bitmap, radius, px, centerY - probeY, false, threshold);
                    return ScannerUtil.isFilled(bitmap, (int) center.x, (int) center.y, radius, 0.3)
                        ? center
                        : null;
                }
            }
            return null;
        } else {
            for (int probeX = step; probeX < step * 3; probeX += step) {
                // For rows, y is likewise read from the reference line at the probe's x.
                int py = (int) intersectY(lineStart, lineEnd, centerX + probeX);
                if (ScannerUtil.isDarkPixel(bitmap.getPixel(centerX + probeX, py), threshold)) {
                    Point2Double center = ScannerUtil.findMarkCenter(bitmap, radius, centerX + probeX, py, false, threshold);
                    return ScannerUtil.isFilled(bitmap, (int) center.x, (int) center.y, radius, 0.3)
                        ? center
                        : null;
                }
                py = (int) intersectY(lineStart, lineEnd, centerX - probeX);
                if (ScannerUtil.isDarkPixel(bitmap.getPixel(centerX - probeX, py), threshold)) {
                    Point2Double center = ScannerUtil.findMarkCenter(bitmap, radius, centerX - probeX, py, false, threshold);
                    return ScannerUtil.isFilled(bitmap, (int) center.x, (int) center.y, radius, 0.3)
                        ? center
                        : null;
                }
            }
            return null;
        }
    }

    /**
     * Upper bound on the darkness value; each corner scanner returns false without scanning when
     * its estimated threshold exceeds it.
     */
    public double maxScore = 0.9;
}
