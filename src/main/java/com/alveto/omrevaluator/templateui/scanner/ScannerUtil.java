/*
 * Static pixel helpers for reading answer-sheet bitmaps, all built on toDarkness, which maps a
 * colour to a 0 (white) to 1 (black) scale. The region helpers take a window centred on a point
 * and clip it to a one-pixel margin inside the image. findMarkCenter moves a guessed mark position
 * by hill climbing on countDarkPixels, and checkBubble judges a bubble by comparing diagonal
 * samples near its centre with rings around it. isFilled chains estimateRegionDarkness into
 * countDarkPixels as its darkness limit, and markBubbles runs checkBubble over a set of centres.
 */
package com.alveto.omrevaluator.templateui.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alveto.omrevaluator.templateui.models.Point2Double;

public abstract class ScannerUtil {

    /**
     * Returns a typical darkness for the window: the lower of the sample average and a midpoint
     * value. Samples with all 0.2 give workingDarknessMin 0.75 and workingDarknessMax 0.2, so the
     * midpoint is 0.475, the average is 0.2, and 0.2 is returned. Samples 0.1, 0.1 and 0.9 give a
     * midpoint of 0.5 and an average of about 0.367.
     */
    public static double estimateRegionDarkness(Bitmap image, int x0, int y0, int width, int height, int sampling) {
        int startY, endY, startX, endX;
        // The sample step in pixels: sampling 100 reads every pixel and sampling 50 reads every
        // second pixel in both directions.
        double increment = 100.0 / (double) sampling;
        // A centre within one pixel of the edge yields 0 without reading the image.
        if (y0 < 1 | y0 > image.getHeight() - 2 | x0 < 1 | x0 > image.getWidth() - 2) {
            return 0;
        } else {
            startY = max(y0 - (height / 2), 1);
            endY = min(y0 + ((height + 1) / 2), image.getHeight() - 2);
            startX = max(x0 - (width / 2), 1);
            endX = min(x0 + ((width + 1) / 2), image.getWidth() - 2);
        }
        // workingDarknessMin is raised to the darkest sample but never drops below 0.75, and
        // workingDarknessMax is lowered to the lightest sample but never rises above 1. Their
        // midpoint is therefore at least 0.375.
        double workingDarknessMin = 0.75;
        double workingDarknessMax = 1;
        double darknessSum = 0;
        int darknessSumCount = 0;
        for (double x = startX; x < endX; x += increment) {
            for (double y = startY; y < endY; y += increment) {
                double currentDarkness = toDarkness(image.getPixel((int) x, (int) y));
                if (currentDarkness > workingDarknessMin) {
                    workingDarknessMin = currentDarkness;
                }
                if (currentDarkness < workingDarknessMax) {
                    workingDarknessMax = currentDarkness;
                }
                darknessSum += currentDarkness;
                darknessSumCount++;
            }
        }
        // When the window holds no samples the divisor becomes 1 and the average is 0, which is
        // then returned, because the midpoint is always larger.
        double average = darknessSum / (darknessSumCount != 0 ? darknessSumCount : 1);
        double median = (workingDarknessMin + workingDarknessMax) / 2;
        if (average > median) {
            return median;
        } else {
            return average;
        }
    }

    /**
     * Samples the window the same way as estimateRegionDarkness, then places a threshold part of
     * the way from the average towards the darkest sample, weighted by baseThreshold + 0.2. A
     * centre near the edge returns 3, which is above any toDarkness value, so a pixel test against
     * it finds nothing dark.
     */
    public static double estimateDarknessThreshold(Bitmap image, int x0, int y0, int width, int height, int sampling, double baseThreshold) {
        int startY, endY, startX, endX;
        double increment = 100.0 / (double) sampling;
        if (y0 < 1 | y0 > image.getHeight() - 2 | x0 < 1 | x0 > image.getWidth() - 2) {
            return 3;
        } else {
            startY = max(y0 - (height / 2), 1);
            endY = min(y0 + ((height + 1) / 2), image.getHeight() - 2);
            startX = max(x0 - (width / 2), 1);
            endX = min(x0 + ((width + 1) / 2), image.getWidth() - 2);
        }
        double darknessMax = 0;
        double darknessMin = 1;
        double darknessSum = 0;
        int darknessSumCount = 0;
        for (double x = startX; x < endX; x += increment) {
            for (double y = startY; y < endY; y += increment) {
                double currentDarkness = toDarkness(image.getPixel((int) x, (int) y));
                if (currentDarkness > darknessMax) {
                    darknessMax = currentDarkness;
                }
                if (currentDarkness < darknessMin) {
                    darknessMin = currentDarkness;
                }
                darknessSum += currentDarkness;
                darknessSumCount++;
            }
        }
        double average = darknessSum / (darknessSumCount != 0 ? darknessSumCount : 1);
        // threshold between the average and the darkest sample, never below baseThreshold + 0.3
        double threshold = average + (darknessMax - average) * (baseThreshold + 0.2);
        double minimumThreshold = baseThreshold + 0.3;
        // Example: with baseThreshold 0.2, average 0.3 and darknessMax 0.9, threshold = 0.3 + 0.6
        // × 0.4 = 0.54. That exceeds the minimum of 0.5, so 0.54 is returned. If darknessMax were
        // 0.4, threshold would be 0.34 and 0.5 would be returned.
        if (threshold < 1 && threshold > minimumThreshold) {
            return threshold;
        }
        return minimumThreshold;
    }

    /**
     * Centres a mark near (x, y). It first measures how far dark pixels run up, down, left and
     * right from the point, and shifts to the middle of those runs. It then hill-climbs on the
     * dark-pixel count of a square window. With isAccurate false it repeats the whole search once
     * from the found point with isAccurate true. Points within discRadius of an edge come back
     * unchanged.
     */
    public static Point2Double findMarkCenter(Bitmap image, int discRadius, int x, int y, boolean isAccurate, double minLimitForDarkness) {
        int emptyRadiusTop = 0;
        int emptyRadiusLeft = 0;
        int emptyRadiusBottom = 0;
        int emptyRadiusRight = 0;
        // This early return keeps the centre far enough from every edge for the direction scans
        // below.
        if (y < discRadius | y > image.getHeight() - discRadius | x < discRadius | x > image.getWidth() - discRadius) {
            return new Point2Double(x, y);
        }

        Point2Double answer = new Point2Double();
        // check for bottom region
        for (int i = 0; i < discRadius; i++) {
            // The scan stops at the first offset where both that pixel and the next one are light,
            // so a one-pixel gap does not end a dark run. The bound check keeps y + i + 1 inside
            // the image.
            if ((y + i + 2) > image.getHeight()) {
                break;
            } else if (!isDarkPixel(image.getPixel(x, y + i), minLimitForDarkness) && !isDarkPixel(image.getPixel(x, (y + i + 1)), minLimitForDarkness)) {
                break;
            } else {
                emptyRadiusBottom = i;
            }
        }
        // check for top region
        for (int i = 0; i < discRadius; i++) {
            // The same two-pixel run test as the bottom scan, walking upwards. It stops before y -
            // i - 1 could leave the image.
            if ((y - i - 2) < 0) {
                break;
            } else if (!isDarkPixel(image.getPixel(x, y - i), minLimitForDarkness) && !isDarkPixel(image.getPixel(x, (y - i - 1)), minLimitForDarkness)) {
                break;
            } else {
                emptyRadiusTop = i;
            }
        }
        // check for left region
        for (int i = 0; i < discRadius; i++) {
            // The same run test walking left along the row y.
            if ((x - i - 2) < 0) {
                break;
            } else if (!isDarkPixel(image.getPixel(x - i, y), minLimitForDarkness) && !isDarkPixel(image.getPixel((x - i - 1), y), minLimitForDarkness)) {
                break;
            } else {
                emptyRadiusLeft = i;
            }
        }
        // check for right region
        for (int i = 0; i < discRadius; i++) {
            // The same run test walking right. The bound check keeps x + i + 1 inside the image
            // width.
            if ((x + i + 2) > image.getWidth()) {
                break;
            } else if (!isDarkPixel(image.getPixel(x + i, y), minLimitForDarkness) && !isDarkPixel(image.getPixel(x + i + 1, y), minLimitForDarkness)) {
                break;
            } else {
                emptyRadiusRight = i;
            }
        }

        // compute statistical center
        int newX = x + (emptyRadiusRight - emptyRadiusLeft) / 2;
        // Example: runs right 6, left 2, bottom 5 and top 1 move the point by (+2, +2). Integer
        // division truncates toward zero, so a difference of 1 gives no shift.
        int newY = y + (emptyRadiusBottom - emptyRadiusTop) / 2;
        // The window side is the longer full run. For the example above, max(1 + 5 + 1, 6 + 2 + 1)
        // = 9.
        int newScanRadius = max(emptyRadiusTop + emptyRadiusBottom + 1, emptyRadiusRight + emptyRadiusLeft + 1);

        // move towards the darker neighbour until no step increases the dark pixel count
        while (true) {
            // Each pass tries one diagonal step and keeps it only if the window count strictly
            // increases. The count is a whole number bounded by the window area, so the loop
            // always ends.
            double currentDarkness = countDarkPixels(image, newScanRadius, newScanRadius, newX, newY, minLimitForDarkness);
            int suggestedY;
            double southDarkCount = countDarkPixels(image, newScanRadius, newScanRadius, newX, newY + 1, minLimitForDarkness);
            double northDarkCount = countDarkPixels(image, newScanRadius, newScanRadius, newX, newY - 1, minLimitForDarkness);
            // The step goes north only when north is strictly darker; a tie goes south.
            if (southDarkCount < northDarkCount) {
                suggestedY = newY - 1;
            } else {
                suggestedY = newY + 1;
            }
            // The step starts as west and becomes east unless west is strictly darker, so
            // horizontal ties also move east.
            int suggestedX = newX - 1;
            double westDarkCount = countDarkPixels(image, newScanRadius, newScanRadius, suggestedX, newY, minLimitForDarkness);
            double eastDarkCount = countDarkPixels(image, newScanRadius, newScanRadius, newX + 1, newY, minLimitForDarkness);
            if (westDarkCount <= eastDarkCount) {
                suggestedX = newX + 1;
            }
            double suggestedSquaredDarkness = countDarkPixels(image, newScanRadius, newScanRadius, suggestedX, suggestedY, minLimitForDarkness);
            if (suggestedSquaredDarkness <= currentDarkness) {
                answer.x = newX;
                answer.y = newY;
                if (isAccurate) {
                    return answer;
                }
                // The recursive call passes isAccurate as true, so it returns directly and
                // recursion goes at most one level deep.
                return findMarkCenter(image, discRadius, newX, newY, true, minLimitForDarkness);
            }
            newX = suggestedX;
            newY = suggestedY;
        }
    }

    /**
     * Counts every pixel, with no sampling, whose darkness is strictly above the limit inside a
     * height × width window, clipped to a one-pixel margin. For example, a 5 × 5 window at (10,
     * 10) covers x and y from 8 to 12, so at most 25 pixels. A centre near the edge returns 0.
     */
    public static double countDarkPixels(Bitmap image, int height, int width, int x0, int y0, double minLimitForDarkness) {
        int startX, endX, startY, endY;
        if (y0 < 1 | y0 > image.getHeight() - 2 | x0 < 1 | x0 > image.getWidth() - 2) {
            return 0;
        } else {
            startY = max(y0 - (height / 2), 1);
            endY = min(y0 + ((height + 1) / 2), image.getHeight() - 2);
            startX = max(x0 - (width / 2), 1);
            endX = min(x0 + ((width + 1) / 2), image.getWidth() - 2);
        }
        double darkCount = 0;
        for (int x = startX; x < endX; x++)
            for (int y = startY; y < endY; y++) {
                int value = image.getPixel(x, y);

                if (isDarkPixel(value, minLimitForDarkness))
                    darkCount++;
            }
        return darkCount;
    }

    /**
     * Tests each centre with checkBubble at an intensityMargin of 0.50, after truncating its
     * coordinates to int. The returned flags line up index for index with centers.
     */
    public static boolean[] markBubbles(Point2Double[] centers, Bitmap image, int searchRadius, AlgoType algoType, boolean isAccurateSearch, int verticalLineNumber) {
        boolean[] markingArray = new boolean[centers.length];
        for (int i = 0; i < centers.length; i++) {
            Point2Double refactoredCircle = centers[i];
            int x = (int) refactoredCircle.x;
            int y = (int) refactoredCircle.y;
            markingArray[i] = ScannerUtil.isBubbleMarked(image, x, y, searchRadius, 0.50, isAccurateSearch, verticalLineNumber, i);
        }
        return markingArray;
    }

    public static boolean isBubbleMarked(Bitmap image, int x, int y, int searchRadius, double intensityMargin, boolean isAccurate, int verticalLineNumber, int index) {
        return checkBubble(image, x, y, searchRadius, intensityMargin, isAccurate, verticalLineNumber, index);


    }

    /**
     * An inverted luma using the 0.299/0.587/0.114 weights, ignoring alpha. White gives 0, black
     * gives 1, mid grey (128,128,128) gives about 0.498, and pure red gives 0.701.
     */
    public static double toDarkness(int rgb){
        return 1-(Color.red(rgb) * 0.299 +  Color.green(rgb) * 0.587 + Color.blue(rgb) * 0.114)/255;
    }

    /**
     * Returns the count-th of totalCount evenly spaced points from A to B. Count 0 gives A and
     * count totalCount - 1 gives B. For example, x from 0 to 100 with totalCount 5 and count 2
     * gives 0 + 100 × 2 / 4 = 50.
     */
    public static Point2Double interpolatePoint(Point2Double pointA, Point2Double pointB, int count, int totalCount){
        Point2Double answer = new Point2Double();
        answer.x = pointA.x+(pointB.x-pointA.x)*count/(totalCount-1);
        answer.y = pointA.y+(pointB.y-pointA.y)*count/(totalCount-1);
        return answer;
    }
    /**
     * Reads only the four diagonals through (x, y). It compares an inner patch against a middle
     * ring and an outer ring, then applies two voting rules. With searchRadius 9, innerRadius is 3
     * and middleRadius is 7. The outer ring uses offsets 9 and 8 (8 samples), the middle ring
     * offsets 7 to 4 (16 samples), and the inner patch offsets 5 to 1 plus the centre (21
     * samples).
     */
    public static boolean checkBubble(Bitmap image, int x, int y, int searchRadius, double intensityMargin, boolean isAccurate, int verticalLineNumber, int index) {
        // Rejecting points within searchRadius of an edge keeps every diagonal read, which goes
        // out to offset searchRadius, inside the image.
        if(x<searchRadius || y<searchRadius || x>=(image.getWidth()-searchRadius) || y>=(image.getHeight()-searchRadius)){
            return false;
        }

        // middleRadius is always larger than innerRadius, so the middle loop runs at least once
        // and middleCount is never zero. For small radii the outer loop can run zero times:
        // searchRadius 2 gives middleRadius 2.
        int innerRadius = searchRadius / 3;
        int middleRadius = searchRadius * 2 / 3 + 1;

        // outer ring: diagonal corner pixels from searchRadius down to middleRadius
        double outerDarknessSum = 0;
        int outerCount = 0;
        for (int i = searchRadius; i > middleRadius; i--) {
            outerDarknessSum += toDarkness(image.getPixel(x - i, y - i))
                    + toDarkness(image.getPixel(x - i, y + i))
                    + toDarkness(image.getPixel(x + i, y + i))
                    + toDarkness(image.getPixel(x + i, y - i));
            outerCount += 4;
        }

        // middle ring: diagonal corner pixels from middleRadius down to innerRadius
        double middleDarknessSum = 0;
        double middleDarknessMax = 0;
        int middleCount = 0;
        // Besides the sum, this loop records the darkest middle sample, which feeds markThreshold.
        for (int i = middleRadius; i > innerRadius; i--) {
            double cornerSum = 0;
            double darkness = toDarkness(image.getPixel(x - i, y - i));
            cornerSum += darkness;
            if(darkness>middleDarknessMax){
                middleDarknessMax = darkness;
            }
            darkness = toDarkness(image.getPixel(x - i, y + i));
            cornerSum += darkness;
            if(darkness>middleDarknessMax){
                middleDarknessMax = darkness;
            }
            darkness = toDarkness(image.getPixel(x + i, y + i));
            cornerSum += darkness;
            if(darkness>middleDarknessMax){
                middleDarknessMax = darkness;
            }
            darkness = toDarkness(image.getPixel(x + i, y - i));
            cornerSum += darkness;
            if(darkness>middleDarknessMax){
                middleDarknessMax = darkness;
            }
            middleDarknessSum += cornerSum;
            middleCount += 4;
        }
        double middleDarknessAverage = middleDarknessSum / middleCount;
        // Averages the middle samples together with one extra value halfway between the darkest
        // middle sample and full black. With 16 samples all at 0.2 this gives (0.6 + 3.2) / 17 ≈
        // 0.224, so a mark must be somewhat darker than the ring around it.
        double markThreshold = ((middleDarknessMax + 1) / 2 + middleDarknessSum) / (middleCount + 1);
        // The average over the outer and middle rings together. The outer ring adds nothing when
        // its loop did not run.
        double ringDarknessAverage = (outerDarknessSum + middleDarknessSum) / (outerCount + middleCount);

        // inner area: diagonal corner pixels down to the center, plus the center pixel
        int centerRadius = innerRadius * 4 / 3 + 1;
        int aboveMarkThresholdCount = 0;
        int aboveRingAverageCount = 0;
        int innerCount = 0;
        double innerDarknessSum = 0;
        // centerRadius can exceed innerRadius (for example 5 against 3), so the inner patch can
        // reuse offsets the middle loop already sampled.
        for (int i = centerRadius; i > 0; i--) {
            double cornerSum = 0;
            double darkness = toDarkness(image.getPixel(x - i, y - i));
            cornerSum += darkness;
            if(darkness>markThreshold){
                aboveMarkThresholdCount++;
            }
            if(darkness>ringDarknessAverage){
                aboveRingAverageCount++;
            }
            darkness = toDarkness(image.getPixel(x - i, y + i));
            cornerSum += darkness;
            if(darkness>markThreshold){
                aboveMarkThresholdCount++;
            }
            if(darkness>ringDarknessAverage){
                aboveRingAverageCount++;
            }
            darkness = toDarkness(image.getPixel(x + i, y + i));
            cornerSum += darkness;
            if(darkness>markThreshold){
                aboveMarkThresholdCount++;
            }
            if(darkness>ringDarknessAverage){
                aboveRingAverageCount++;
            }
            darkness = toDarkness(image.getPixel(x + i, y - i));
            cornerSum += darkness;
            if(darkness>markThreshold){
                aboveMarkThresholdCount++;
            }
            if(darkness>ringDarknessAverage){
                aboveRingAverageCount++;
            }
            innerDarknessSum += cornerSum;
            innerCount += 4;
        }
        double centerDarkness = toDarkness(image.getPixel(x, y));
        innerDarknessSum += centerDarkness;
        if(centerDarkness>markThreshold){
            aboveMarkThresholdCount++;
        }
        if(centerDarkness>ringDarknessAverage){
            aboveRingAverageCount++;
        }
        innerCount++;
        double averageDarkness = innerDarknessSum / innerCount;
        // Darkness that grows from the centre outward, from inner to ring to middle, points to an
        // empty bubble with a dark outline, so the bubble counts as unmarked.
        if(averageDarkness < ringDarknessAverage && ringDarknessAverage < middleDarknessAverage){
            return false;
        }
        // For 21 inner samples this is 21 × 2 / 3 - 1 = 13. The first rule needs a dark average
        // and at least 14 samples above markThreshold.
        int majorityThreshold = innerCount * 2 / 3 - 1;
        if(averageDarkness>markThreshold && aboveMarkThresholdCount>majorityThreshold){
            return true;
        }
        // For 21 samples the minority threshold is 6. This rule accepts a patch darker than the
        // ring on average when at least 7 samples pass markThreshold and at least 14 pass the ring
        // average.
        int minorityThreshold = innerCount / 3 - 1;
        if(averageDarkness>ringDarknessAverage && aboveMarkThresholdCount>minorityThreshold && aboveRingAverageCount>majorityThreshold){
            return true;
        }
        return false;
    }



    /**
     * The comparison is strict, so a pixel exactly at the limit counts as light.
     */
    public static boolean isDarkPixel(int pixelColor, double minLimitForDarkness) {
        double grayScaleValue = toDarkness(pixelColor);
        return grayScaleValue > minLimitForDarkness;
    }

    /**
     * On a tie either value is returned, since both are equal.
     */
    public static int max(int val1, int val2) {
        if (val1 < val2) {
            return val2;
        } else {
            return val1;
        }
    }

    public static int min(int val1, int val2) {
        if (val1 > val2) {
            return val2;
        } else {
            return val1;
        }

    }

    /**
     * Requires dark pixels in more than half of a searchRadius × searchRadius window, and then a
     * border check on a window 2.5 times as wide. For example, searchRadius 10 needs more than 50
     * dark pixels, followed by isBorderDark with a side of 25.
     */
    public static boolean isMarkedAt(Bitmap image, Point2Double center, int searchRadius, double minLimitForDarkness) {
        double markAreaRatio = 0.5;
        int intCenterX = (int) center.x;
        int intCenterY = (int) center.y;
        double darknessCount = countDarkPixels(image, searchRadius, searchRadius, intCenterX, intCenterY, minLimitForDarkness);
        if (darknessCount > searchRadius * searchRadius * markAreaRatio) {
            return isBorderDark(image, intCenterX, intCenterY, (int) (searchRadius * 2.5), minLimitForDarkness);
        } else {
            return false;
        }
    }

    /**
     * darkCount goes up for pixels that isDarkPixel reports as not dark. The method therefore
     * returns true when more than 80% of the sampled perimeter is light. A centre within one pixel
     * of the edge returns false.
     */
    public static boolean isBorderDark(Bitmap image, int x0, int y0, int searchRadius, double minLimitForDarkness) {
        int startX, endX, startY, endY;
        if (y0 < 1 | y0 > image.getHeight() - 2 | x0 < 1 | x0 > image.getWidth() - 2) {
            return false;
        } else {
            startY = max(y0 - (searchRadius / 2), 1);
            endY = min(y0 + ((searchRadius + 1) / 2), image.getHeight() - 2);
            startX = max(x0 - (searchRadius / 2), 1);
            endX = min(x0 + ((searchRadius + 1) / 2), image.getWidth() - 2);
        }
        int darkCount = 0;
        int count = 0;
        // The top and bottom rows are sampled at startY and endY, so this perimeter includes the
        // endY row and the endX column even though the region loops elsewhere treat those ends as
        // exclusive.
        for (int x = startX; x < endX; x++) {
            if (!isDarkPixel(image.getPixel(x, startY), minLimitForDarkness)) {
                darkCount++;
            }
            if (!isDarkPixel(image.getPixel(x, endY), minLimitForDarkness)) {
                darkCount++;
            }
            count += 2;
        }
        for (int y = startY; y < endY; y++) {
            if (!isDarkPixel(image.getPixel(startX, y), minLimitForDarkness)) {
                darkCount++;
            }
            if (!isDarkPixel(image.getPixel(endX, y), minLimitForDarkness)) {
                darkCount++;
            }
            count += 2;
        }
        // Integer percent truncates: 81 light samples out of 100 give 81 and pass, while 80 gives
        // 80 and fails.
        int darkCountPercent = darkCount * 100 / count;
        return darkCountPercent > 80;
    }

    /**
     * Looks outward from (x0, y0) for a light pixel in all four directions within a window of
     * twice discRadius. It returns false at the first direction that has none.
     */
    public static boolean hasDarkCross(Bitmap image, int x0, int y0, int discRadius, double minLimitForDarkness) {
        int startX, endX, startY, endY;
        int searchRadius = discRadius * 2;
        if (y0 < discRadius | y0 > image.getHeight() - discRadius | x0 < discRadius | x0 > image.getWidth() - discRadius) {
            return false;
        } else {
            startY = max(y0 - (searchRadius / 2), 1);
            endY = min(y0 + ((searchRadius + 1) / 2), image.getHeight() - 2);
            startX = max(x0 - (searchRadius / 2), 1);
            endX = min(x0 + ((searchRadius + 1) / 2), image.getWidth() - 2);
        }
        // true only when a light pixel is found in each of the four directions
        boolean found = false;
        // The rightward and downward walks start at the centre pixel itself, and so do the
        // leftward and upward walks when the centre is inside the window. A light centre pixel
        // alone therefore makes the method return true.
        for (int x = x0; x < endX; x++) {
            if (!isDarkPixel(image.getPixel(x, y0), minLimitForDarkness)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        found = false;
        for (int x = x0; x > startX; x--) {
            if (!isDarkPixel(image.getPixel(x, y0), minLimitForDarkness)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        found = false;
        for (int y = y0; y > startY; y--) {
            if (!isDarkPixel(image.getPixel(x0, y), minLimitForDarkness)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        // The downward walk is last, so its result decides the answer directly.
        for (int y = y0; y < endY; y++) {
            if (!isDarkPixel(image.getPixel(x0, y), minLimitForDarkness)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derives the darkness limit from the surrounding area, then counts pixels darker than it. For
     * example, searchRadius 8 with fillRatio 0.6 needs more than 38.4, that is at least 39, dark
     * pixels out of at most 64.
     */
    public static boolean isFilled(Bitmap image, int x0, int y0, int searchRadius, double fillRatio) {
        int intCenterX = x0;
        int intCenterY = y0;
        // The limit comes from a window twice as wide, sampled every second pixel (sampling 50),
        // so the judgement adapts to local lighting.
        double darkCount = ScannerUtil.countDarkPixels(image, searchRadius, searchRadius, intCenterX, intCenterY, estimateRegionDarkness(image, x0, y0, searchRadius * 2, searchRadius * 2, 50));
        if (darkCount > searchRadius * searchRadius * fillRatio) {
            return true;
        }
        return false;
    }

    public enum AlgoType{
        DEFAULT,ROW_AVG

    }
}
