/*
 * A mutable pair of double coordinates in public fields; the no-argument constructor leaves both
 * at 0.0.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class Point2Double implements Serializable {
    public double x=0.0;
    public double y=0.0;

    public Point2Double() {

    }

    public Point2Double(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
