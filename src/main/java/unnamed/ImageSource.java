package unnamed;

/**
 * Receives the progress of reading one sheet (percent while a frame is processed, or the number
 * of readings collected so far).
 */
public interface ImageSource {
    void onProgress(int progress);
}
