package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

/**
 * Where the scanner looks for the four corner markers in a frame of imageWidth x imageHeight:
 * the search starts at (topCornerWidth, topCornerHeight) and (bottomCornerWidth,
 * bottomCornerHeight) and spans squarelength pixels. The percent fields hold the same values as
 * percentages of the frame, so a frame of another size can be scaled to.
 */
public class SheetImageConfigure implements Serializable {
    public int imageHeight;
    public int imageWidth;
    public int squarelength;
    public int topCornerHeight;
    public int topCornerWidth;
    public int bottomCornerHeight;
    public int bottomCornerWidth;
    public int squarelengthPercent;
    public int topCornerHeightPercent;
    public int topCornerWidthPercent;
    public int bottomCornerHeightPercent;
    public int bottomCornerWidthPercent;
}
