/*
 * Serializable integer point; addx and addy return a new shifted point and leave this one
 * unchanged, so (2, 3).addx(4) yields (6, 3).
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class Point2Integer implements Serializable {
    public int x;
    public int y;

    public Point2Integer(int x, int y){
        this.x = x;
        this.y = y;
    }

    public Point2Integer addx(int increment) { return new Point2Integer(x + increment,y);}

    public Point2Integer addy(int increment) { return new Point2Integer(x,y + increment);}

    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }
}
