/*
 * Reads bubble marks from a scanned sheet bitmap using static pixel-sampling helpers. Every
 * measure rests on getPixelDarkness, which maps a color to darkness from 0 (white) to 1 (black);
 * isDark compares that value against a threshold. Region helpers centre a box on (x, y), clamp it
 * to one pixel inside the bitmap edges and then sample it. findMarkCenter refines a dark blob's
 * centre, getRegionDarkness and getAdaptiveThreshold derive thresholds from local samples, and
 * checkPoints runs isBubbleMarked at each expected bubble position. No state is shared between
 * calls.
 */
package com.alveto.omrevaluator.NewScanner;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alveto.omrevaluator.Template.Point2Double;

public class ScannerUtil {

    public static enum AlgoType {DEFAULT, ROW_AVG};

    /**
     * Samples a grid inside the clamped box with spacing 100/resolution pixels, so resolution 50
     * visits every second pixel and 100 visits every pixel. The result is the sample average
     * capped at the midpoint of the darkest and lightest samples. Centres within one pixel of an
     * edge give 0.
     */
    public static double getRegionDarkness(Bitmap bitmap, int x, int y, int width, int height, int resolution) {
        double step = 100.0d / ((double) resolution);
        int inBounds = (y < 1 || y > bitmap.getHeight() - 2 || x < 1 || x > bitmap.getWidth() - 2) ? 0 : 1;
        if (inBounds == 0) {
            return 0.0d;
        }
        // The box spans height/2 rows above and (height+1)/2 below, end exclusive, so odd sizes
        // stay exact: height 5 covers y-2 to y+2.
        int top = max(y - (height / 2), 1);
        int bottom = min(y + ((height + 1) / 2), bitmap.getHeight() - 2);
        int left = max(x - (width / 2), 1);
        int right = min(x + ((width + 1) / 2), bitmap.getWidth() - 2);
        int count = 0;
        double minDarkness = 1.0d;
        // Starting at 0.75 rather than 0 keeps the midpoint at least (0.75 + min) / 2 even when
        // every sample is light.
        double maxDarkness = 0.75d;
        double sum = 0.0d;
        for (double px = (double) left; px < ((double) right); px += step) {
            for (double py = (double) top; py < ((double) bottom); py += step) {
                double pixelDarkness = getPixelDarkness(bitmap.getPixel((int) px, (int) py));
                if (pixelDarkness > maxDarkness) {
                    maxDarkness = pixelDarkness;
                }
                if (pixelDarkness < minDarkness) {
                    minDarkness = pixelDarkness;
                }
                sum += pixelDarkness;
                count++;
            }
        }
        // An empty box (width or height 0) would otherwise divide by zero; the average then
        // becomes 0.
        if (count == 0) {
            count = 1;
        }
        double average = sum / ((double) count);
        double midpoint = (maxDarkness + minDarkness) / 2.0d;
        // Example: samples 0.1, 0.1, 0.9 average 0.367 against midpoint 0.5, giving 0.367; samples
        // 0.9, 0.9, 0.1 average 0.633, so the midpoint 0.5 is returned.
        return average > midpoint ? midpoint : average;
    }


    /**
     * The threshold sits a fraction (base + 0.2) of the way from the local average up to the
     * darkest sample. Near an edge it returns 3.0, which lies above the 0..1 darkness range, so
     * isDark is false for every pixel at that threshold.
     */
    public static double getAdaptiveThreshold(Bitmap bitmap, int x, int y, int width, int height, int resolution, double base) {
        double step = 100.0d / ((double) resolution);
        double sum = 0.0d;
        int inBounds = (y < 1 || y > bitmap.getHeight() - 2 || x < 1 || x > bitmap.getWidth() - 2) ? 0 : 1;
        if (inBounds == 0) {
            return 3.0d;
        }
        int top = max(y - (height / 2), 1);
        int bottom = min(y + ((height + 1) / 2), bitmap.getHeight() - 2);
        int left = max(x - (width / 2), 1);
        int right = min(x + ((width + 1) / 2), bitmap.getWidth() - 2);
        int count = 0;
        double maxDarkness = 0.0d;
        double minDarkness = 1.0d;
        for (double px = (double) left; px < ((double) right); px += step) {
            for (double py = (double) top; py < ((double) bottom); py += step) {
                double pixelDarkness = getPixelDarkness(bitmap.getPixel((int) px, (int) py));
                if (pixelDarkness > maxDarkness) {
                    maxDarkness = pixelDarkness;
                }
                if (pixelDarkness < minDarkness) {
                    minDarkness = pixelDarkness;
                }
                sum += pixelDarkness;
                count++;
            }
        }
        if (count == 0) {
            count = 1;
        }
        double threshold = (sum / ((double) count)) + ((maxDarkness - (sum / ((double) count))) * (base + 0.2d));
        double fallback = base + 0.3d;
        // The result is never below base + 0.3. Example with base 0.3, average 0.4 and max 1.0:
        // 0.4 + 0.6 * 0.5 = 0.7 beats the fallback 0.6, so 0.7 is returned; with average 0.2 and
        // max 0.8 the value is 0.5, so 0.6 is returned.
        return (threshold < 1.0d && threshold > fallback) ? threshold : fallback;
    }

    /**
     * Points closer than maxRadius to any edge are returned unchanged, which keeps every later
     * getPixel call inside the bitmap.
     */
    public static Point2Double findMarkCenter(Bitmap bitmap, int maxRadius, int x, int y, boolean finalPass, double d) {
        if ((y < maxRadius ? 1 : 0) != 0) {
            return new Point2Double((double) x, (double) y);
        }
        if ((y > bitmap.getHeight() - maxRadius ? 1 : 0) != 0) {
            return new Point2Double((double) x, (double) y);
        }
        if ((x < maxRadius ? 1 : 0) != 0) {
            return new Point2Double((double) x, (double) y);
        }
        if ((x > bitmap.getWidth() - maxRadius ? 1 : 0) != 0) {
            return new Point2Double((double) x, (double) y);
        }
        Point2Double point2Double = new Point2Double();
        // Extent of the dark run in each direction, tolerating single light pixels
        int step = 0;
        int down = 0;
        // A step counts when its own pixel or the next one is dark, so a one-pixel light gap does
        // not end the run. The +2 bound keeps that look-ahead pixel inside the bitmap.
        while (step < maxRadius && y + step + 2 <= bitmap.getHeight() && (isDark(bitmap.getPixel(x, y + step), d) || isDark(bitmap.getPixel(x, (y + step) + 1), d))) {
            down = step;
            step++;
        }
        step = 0;
        int up = 0;
        while (step < maxRadius && y - step >= 2 && (isDark(bitmap.getPixel(x, y - step), d) || isDark(bitmap.getPixel(x, (y - step) - 1), d))) {
            up = step;
            step++;
        }
        step = 0;
        int left = 0;
        while (step < maxRadius && x - step >= 2 && (isDark(bitmap.getPixel(x - step, y), d) || isDark(bitmap.getPixel((x - step) - 1, y), d))) {
            left = step;
            step++;
        }
        step = 0;
        int right = 0;
        while (step < maxRadius && x + step + 2 <= bitmap.getWidth() && (isDark(bitmap.getPixel(x + step, y), d) || isDark(bitmap.getPixel((x + step) + 1, y), d))) {
            right = step;
            step++;
        }
        // Example: dark from y-3 to y+5 gives up 3 and down 5, so centerY = y + (5-3)/2 = y + 1;
        // integer division truncates odd differences.
        int centerY = y + ((down - up) / 2);
        int centerX = x + ((right - left) / 2);
        // The window is square and as wide as the longer measured axis.
        int size = max(down + up + 1, right + left + 1);
        // Move towards the neighbour that covers more dark pixels until none improves
        while (true) {
            double current = countDarkPixels(bitmap, size, size, centerX, centerY, d);
            double below = countDarkPixels(bitmap, size, size, centerX, centerY + 1, d);
            double above = countDarkPixels(bitmap, size, size, centerX, centerY - 1, d);
            int nextY = centerY + 1;
            if (below < above) {
                nextY = centerY - 1;
            }
            double leftCount = countDarkPixels(bitmap, size, size, centerX - 1, centerY, d);
            double rightCount = countDarkPixels(bitmap, size, size, centerX + 1, centerY, d);
            int nextX = centerX - 1;
            if (!(leftCount > rightCount)) {
                nextX = centerX + 1;
            }
            if (countDarkPixels(bitmap, size, size, nextX, nextY, d) <= current) {
                break;
            }
            centerY = nextY;
            centerX = nextX;
        }
        point2Double.x = (double) centerX;
        point2Double.y = (double) centerY;
        // The second pass re-measures the extents from the refined centre; recursion is at most
        // two calls deep.
        if (finalPass) {
            return point2Double;
        }
        return findMarkCenter(bitmap, maxRadius, centerX, centerY, true, d);
    }

    /**
     * Counts pixels darker than threshold in the clamped box; note height comes before width.
     * Centres within one pixel of an edge give 0.
     */
    public static double countDarkPixels(Bitmap bitmap, int height, int width, int x, int y, double threshold) {
        int inBounds = (y < 1 || y > bitmap.getHeight() - 2 || x < 1 || x > bitmap.getWidth() - 2) ? 0 : 1;
        if (inBounds == 0) {
            return 0.0d;
        }
        int top = max(y - (height / 2), 1);
        int bottom = min(y + ((height + 1) / 2), bitmap.getHeight() - 2);
        int left = max(x - (width / 2), 1);
        int right = min(x + ((width + 1) / 2), bitmap.getWidth() - 2);
        double count = 0.0d;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                if (isDark(bitmap.getPixel(col, row), threshold)) {
                    count += 1.0d;
                }
            }
        }
        return count;
    }

    /**
     * The result is parallel to points; coordinates are truncated to int and each index is passed
     * on as pointIndex.
     */
    public static boolean[] checkPoints(Point2Double[] points, Bitmap bitmap, int radius, AlgoType algoType, boolean flag, int tag) {
        boolean[] marked = new boolean[points.length];
        for (int index = 0; index < points.length; index++) {
            marked[index] = isPointMarked(bitmap, (int) points[index].x, (int) points[index].y, radius, 0.5d, flag, tag, index);
        }
        return marked;
    }

    public static boolean isDark(int color, double threshold) {
        return getPixelDarkness(color) > threshold;
    }

    /**
     * Uses the 0.299/0.587/0.114 luminance weights, so pure white gives 0 and pure black 1; alpha
     * is ignored.
     */
    public static double getPixelDarkness(int color) {
        return 1.0d - (((((double) Color.red(color)) * 0.299d) + (((double) Color.green(color)) * 0.587d) + (((double) Color.blue(color)) * 0.114d)) / 255.0d);
    }

    /**
     * Index 0 yields start and index count-1 yields end, so count must be at least 2. Example:
     * (0,0) to (30,60) with count 4 and index 1 gives (10,20).
     */
    public static Point2Double interpolatePoint(Point2Double start, Point2Double end, int index, int count) {
        Point2Double point2Double = new Point2Double();
        point2Double.x = start.x + (((end.x - start.x) * ((double) index)) / ((double) (count - 1)));
        point2Double.y = start.y + (((end.y - start.y) * ((double) index)) / ((double) (count - 1)));
        return point2Double;
    }

    /**
     * Checks only the box's perimeter: the top and bottom rows, then the left and right columns,
     * with bottom and right sampled inclusively. It is true when the truncated percentage of light
     * samples exceeds 80, so 41 of 50 passes and 40 of 50 fails. Centres within one pixel of an
     * edge give false.
     */
    public static boolean isFrameBlank(Bitmap bitmap, int x, int y, int size, double threshold) {
        if (y < 1 || y > bitmap.getHeight() - 2 || x < 1 || x > bitmap.getWidth() - 2) {
            return false;
        }
        int top = max(y - (size / 2), 1);
        int bottom = min(y + ((size + 1) / 2), bitmap.getHeight() - 2);
        int left = max(x - (size / 2), 1);
        int right = min(x + ((size + 1) / 2), bitmap.getWidth() - 2);
        int lightCount = 0;
        int total = 0;
        for (int col = left; col < right; col++) {
            int pixel = bitmap.getPixel(col, top);
            total++;
            if (!isDark(pixel, threshold)) {
                lightCount++;
            }
            int pixel2 = bitmap.getPixel(col, bottom);
            total++;
            if (!isDark(pixel2, threshold)) {
                lightCount++;
            }
        }
        for (int row = top; row < bottom; row++) {
            int pixel3 = bitmap.getPixel(left, row);
            total++;
            if (!isDark(pixel3, threshold)) {
                lightCount++;
            }
            int pixel4 = bitmap.getPixel(right, row);
            total++;
            if (!isDark(pixel4, threshold)) {
                lightCount++;
            }
        }
        return lightCount * 100 / total > 80;
    }

    /**
     * Requires the centre to be at least radius from every edge. It then scans from the centre
     * outward right, left, up and down, and is true only when each direction meets a light pixel
     * inside the box. A light centre pixel satisfies all four at once.
     */
    public static boolean isBoxBounded(Bitmap bitmap, int x, int y, int radius, double threshold) {
        int size = radius * 2;
        if (y < radius || y > bitmap.getHeight() - radius || x < radius || x > bitmap.getWidth() - radius) {
            return false;
        }
        int half = size / 2;
        int top = max(y - half, 1);
        int bottom = min(((size + 1) / 2) + y, bitmap.getHeight() - 2);
        int left = max(x - half, 1);
        int right = min(((size + 1) / 2) + x, bitmap.getWidth() - 2);
        // A light pixel must be reached in every direction within the box
        boolean foundRight = false;
        for (int col = x; col < right; col++) {
            if (!isDark(bitmap.getPixel(col, y), threshold)) {
                foundRight = true;
                break;
            }
        }
        if (!foundRight) {
            return false;
        }
        boolean foundLeft = false;
        for (int col = x; col > left; col--) {
            if (!isDark(bitmap.getPixel(col, y), threshold)) {
                foundLeft = true;
                break;
            }
        }
        if (!foundLeft) {
            return false;
        }
        boolean foundUp = false;
        for (int row = y; row > top; row--) {
            if (!isDark(bitmap.getPixel(x, row), threshold)) {
                foundUp = true;
                break;
            }
        }
        if (!foundUp) {
            return false;
        }
        for (int row = y; row < bottom; row++) {
            if (!isDark(bitmap.getPixel(x, row), threshold)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The threshold comes from getRegionDarkness over a box twice as large, sampled every second
     * pixel. Example: size 10 with ratio 0.5 needs more than 50 dark pixels.
     */
    public static boolean isAreaDark(Bitmap bitmap, int x, int y, int size, double ratio) {
        int regionSize = size * 2;
        return countDarkPixels(bitmap, size, size, x, y, getRegionDarkness(bitmap, x, y, regionSize, regionSize, 50)) > size * size * ratio;
    }

    /**
     * True for a mostly dark square whose surrounding frame, 2.5 times wider, is mostly light.
     * Example: size 8 needs more than 32 dark pixels and a light 20-pixel frame.
     */
    public static boolean isBubbleAt(Bitmap bitmap, Point2Double point2Double, int size, double threshold) {
        if (!(countDarkPixels(bitmap, size, size, (int) point2Double.x, (int) point2Double.y, threshold) > ((double) (size * size)) * 0.5d)) {
            return false;
        }
        return isFrameBlank(bitmap, (int) point2Double.x, (int) point2Double.y, (int) (((double) size) * 2.5d), threshold);
    }

    public static boolean isPointMarked(Bitmap bitmap, int x, int y, int radius, double threshold, boolean flag, int tag, int pointIndex) {
        return isBubbleMarked(bitmap, x, y, radius, threshold, flag, tag, pointIndex);
    }

    /**
     * Samples only along the four diagonals, in three radial bands plus the centre pixel. Example:
     * radius 12 gives innerRadius 4 and middleRadius 9, so the outer band is r 12..10 (12
     * samples), the middle is r 9..5 (20 samples), and the inner is r 6..1 plus the centre (25
     * samples). Because middleRadius always exceeds innerRadius, the middle band is never empty.
     */
    public static boolean isBubbleMarked(Bitmap bitmap, int x, int y, int radius, double threshold, boolean flag, int tag, int pointIndex) {
        if (x < radius || y < radius || x >= bitmap.getWidth() - radius || y >= bitmap.getHeight() - radius) {
            return false;
        }
        int innerRadius = radius / 3;
        int middleRadius = ((radius * 2) / 3) + 1;
        // Samples are taken on the four diagonals, ring by ring
        double outerSum = 0.0d;
        int outerCount = 0;
        for (int r = radius; r > middleRadius; r--) {
            outerSum += getPixelDarkness(bitmap.getPixel(x - r, y - r))
                    + getPixelDarkness(bitmap.getPixel(x - r, y + r))
                    + getPixelDarkness(bitmap.getPixel(x + r, y + r))
                    + getPixelDarkness(bitmap.getPixel(x + r, y - r));
            outerCount += 4;
        }
        double middleSum = 0.0d;
        double middleMax = 0.0d;
        int middleCount = 0;
        for (int r = middleRadius; r > innerRadius; r--) {
            double pixelDarkness = getPixelDarkness(bitmap.getPixel(x - r, y - r));
            if (pixelDarkness > middleMax) {
                middleMax = pixelDarkness;
            }
            double pixelDarkness2 = getPixelDarkness(bitmap.getPixel(x - r, y + r));
            if (pixelDarkness2 > middleMax) {
                middleMax = pixelDarkness2;
            }
            double pixelDarkness3 = getPixelDarkness(bitmap.getPixel(x + r, y + r));
            if (pixelDarkness3 > middleMax) {
                middleMax = pixelDarkness3;
            }
            double pixelDarkness4 = getPixelDarkness(bitmap.getPixel(x + r, y - r));
            if (pixelDarkness4 > middleMax) {
                middleMax = pixelDarkness4;
            }
            middleSum += pixelDarkness + pixelDarkness2 + pixelDarkness3 + pixelDarkness4;
            middleCount += 4;
        }
        double middleAverage = middleSum / ((double) middleCount);
        // Averages the middle samples together with one extra sample halfway between the darkest
        // middle value and 1. Example: 20 samples of 0.2 give (4 + 0.6) / 21 ≈ 0.219.
        double markedThreshold = (((middleMax + 1.0d) / 2.0d) + middleSum) / ((double) (middleCount + 1));
        double ringAverage = (outerSum + middleSum) / ((double) (outerCount + middleCount));
        int aboveMarked = 0;
        int aboveRing = 0;
        int innerCount = 0;
        double innerSum = 0.0d;
        for (int r = ((innerRadius * 4) / 3) + 1; r > 0; r--) {
            double pixelDarkness5 = getPixelDarkness(bitmap.getPixel(x - r, y - r));
            if (pixelDarkness5 > markedThreshold) {
                aboveMarked++;
            }
            if (pixelDarkness5 > ringAverage) {
                aboveRing++;
            }
            double pixelDarkness6 = getPixelDarkness(bitmap.getPixel(x - r, y + r));
            if (pixelDarkness6 > markedThreshold) {
                aboveMarked++;
            }
            if (pixelDarkness6 > ringAverage) {
                aboveRing++;
            }
            double pixelDarkness7 = getPixelDarkness(bitmap.getPixel(x + r, y + r));
            if (pixelDarkness7 > markedThreshold) {
                aboveMarked++;
            }
            if (pixelDarkness7 > ringAverage) {
                aboveRing++;
            }
            double pixelDarkness8 = getPixelDarkness(bitmap.getPixel(x + r, y - r));
            if (pixelDarkness8 > markedThreshold) {
                aboveMarked++;
            }
            if (pixelDarkness8 > ringAverage) {
                aboveRing++;
            }
            innerSum += pixelDarkness5 + pixelDarkness6 + pixelDarkness7 + pixelDarkness8;
            innerCount += 4;
        }
        double pixelDarkness9 = getPixelDarkness(bitmap.getPixel(x, y));
        double totalSum = innerSum + pixelDarkness9;
        if (pixelDarkness9 > markedThreshold) {
            aboveMarked++;
        }
        if (pixelDarkness9 > ringAverage) {
            aboveRing++;
        }
        int sampleCount = innerCount + 1;
        double innerAverage = totalSum / ((double) sampleCount);
        // An inner region lighter than the ring, with the ring lighter than the middle band, means
        // darkness grows outward, as with an empty printed circle.
        if (innerAverage < ringAverage && ringAverage < middleAverage) {
            return false;
        }
        // Both counts must be strictly exceeded; with 25 samples, twoThirds is 15 and oneThird is
        // 7, so 16 and 8 samples are needed.
        int twoThirds = ((sampleCount * 2) / 3) - 1;
        // Strong fill: the inner average and most individual samples clear markedThreshold.
        if (innerAverage > markedThreshold && aboveMarked > twoThirds) {
            return true;
        }
        int oneThird = (sampleCount / 3) - 1;
        // Weaker fill: the inner region is darker than the outer rings on average, at least a
        // third of its samples clear markedThreshold, and most clear the ring average.
        return innerAverage > ringAverage && aboveMarked > oneThird && aboveRing > twoThirds;
    }

    /**
     * Integer clamp helpers: max treats its second argument as a floor, min as a ceiling.
     */
    public static int max(int value, int lowerBound) {
        return value < lowerBound ? lowerBound : value;
    }

    public static int min(int value, int upperBound) {
        return value < upperBound ? value : upperBound;
    }
}
