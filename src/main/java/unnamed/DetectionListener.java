package unnamed;

import java.util.ArrayList;

/**
 * Receives the markers (DetectedBox) found in a frame, also when the sheet was not accepted.
 */
public interface DetectionListener {
    void onDetected(ArrayList boxes);
}
