/*
 * An integer coordinate pair with no setters; addx and addy return a new point shifted by d,
 * leaving this one unchanged.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class Point2Integer implements Serializable {
    int x;
    int y;

    public Point2Integer(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2Integer addx(int d) {
        return new Point2Integer(x + d, y);
    }

    public Point2Integer addy(int d) {
        return new Point2Integer(x, y + d);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
