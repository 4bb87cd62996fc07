package com.alveto.omrevaluator.templateui.scanner;

import com.alveto.omrevaluator.templateui.models.Point2Double;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Marker grid found on one scanned page, in pixels of the scanned bitmap, with that bitmap's size.
 * sheetMarkers[row][column] has one row per 5 template rows plus one, and one column per page
 * column plus one; [0][0] is the top-left corner. Markers that were guessed rather than found are
 * also listed in predictedMarkers. Stored as JSON with the sheet image.
 */
public class SheetDimension implements Serializable {
    public Point2Double[][] sheetMarkers;
    public ArrayList<Point2Double> predictedMarkers = new ArrayList<>();
    private int width;
    private int height;

    public SheetDimension() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ArrayList<Point2Double> getPredictedMarkers() {
        return predictedMarkers;
    }

    /**
     * The four corner markers: top-left, top-right, bottom-right, bottom-left.
     */
    public ArrayList<Point2Double> getCorners() {
        int lastRow = sheetMarkers.length - 1;
        int lastColumn = sheetMarkers[0].length - 1;
        ArrayList<Point2Double> corners = new ArrayList<>();
        corners.add(sheetMarkers[0][0]);
        corners.add(sheetMarkers[0][lastColumn]);
        corners.add(sheetMarkers[lastRow][lastColumn]);
        corners.add(sheetMarkers[lastRow][0]);
        return corners;
    }

    /**
     * Bubble diameter in pixels. Marker rows are 5 grid units apart, and a bubble is two thirds of
     * a grid unit wide (TemplateBuilder's marker width against its unit), so the unit is measured
     * along the left and right marker columns from the corner markers alone. Left and right spans
     * of 600 px over 5 marker rows give a unit of 600 / 20 = 30 and a size of 20.
     */
    public double getBubbleSize() {
        int lastRow = sheetMarkers.length - 1;
        int lastColumn = sheetMarkers[0].length - 1;
        double leftSpan = distance(sheetMarkers[0][0], sheetMarkers[lastRow][0]);
        double rightSpan = distance(sheetMarkers[0][lastColumn], sheetMarkers[lastRow][lastColumn]);
        double unit = (leftSpan + rightSpan) / 2 / (5 * lastRow);
        return unit * 2 / 3;
    }

    private double distance(Point2Double a, Point2Double b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }
}
