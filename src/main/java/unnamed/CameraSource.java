package unnamed;

/**
 * A camera that gives JPEG bytes of its preview (getFrame) or of a still picture (getImage);
 * both block and return null when nothing arrives in time.
 */
public interface CameraSource {
    byte[] getFrame();

    byte[] getImage();

    void autoFocus();

    void stop();
}
