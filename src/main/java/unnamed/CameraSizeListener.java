package unnamed;

import android.hardware.Camera;

/**
 * Told the preview and picture sizes once the camera runs; pictureSize is null when the camera
 * keeps its own.
 */
public interface CameraSizeListener {
    void onPreviewSizeChanged(Camera.Size previewSize, Camera.Size pictureSize);
}
