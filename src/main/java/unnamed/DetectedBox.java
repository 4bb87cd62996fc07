package unnamed;

/**
 * A marker found in a frame: its centre and size in pixels of the image it was found in, with
 * that image's size, so the overlay can scale it onto the preview.
 */
public class DetectedBox {
    public int x;
    public int y;
    public int size;
    public int imageWidth;
    public int imageHeight;

    public DetectedBox(int x, int y, int size, int imageWidth, int imageHeight) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
