package unnamed;

/**
 * Where the camera image lies on the overlay (frameLeft/frameTop inset, frameWidth x
 * frameHeight) and where the guide's corner squares are drawn (markerLeft/markerTop from the
 * edges, markerSize wide), in overlay pixels.
 */
public class OverlayTransform {
    public int frameLeft;
    public int frameTop;
    public int frameWidth;
    public int frameHeight;
    public int markerLeft;
    public int markerTop;
    public int markerSize;

    public OverlayTransform(int frameLeft, int frameTop, int frameWidth, int frameHeight, int markerLeft, int markerTop, int markerSize) {
        this.frameLeft = frameLeft;
        this.frameTop = frameTop;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.markerLeft = markerLeft;
        this.markerTop = markerTop;
        this.markerSize = markerSize;
    }
}
