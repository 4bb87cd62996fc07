/*
 * Mutable serializable pair of double coordinates; the no-argument constructor starts at the
 * origin (0, 0).
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class Point2Double implements Serializable {
    public double x;
    public double y;

    public Point2Double(){
        x = 0.0d;
        y = 0.0d;
    }

    public Point2Double(double x, double y){
        this.x = x;
        this.y = y;
    }
}
