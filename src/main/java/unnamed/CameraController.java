/*
 * Drives the legacy android.hardware.Camera behind an AutofitPreview and hands JPEG bytes to
 * callers that wait for them. The constructor registers surfaceListener. When the preview's
 * surface appears, that listener opens the camera, picks preview and picture sizes, chooses a
 * focus mode and starts the preview. The camera callbacks and the blocking getFrame, getImage and
 * autoFocus methods share state through the volatile flags: a caller sets or clears a flag, then
 * polls it every 50 ms until a callback flips it or a timeout passes. Camera callbacks arrive on
 * the thread that called Camera.open, so these sleeping methods must run on another thread.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.TextureView;

import com.alveto.omrevaluator.components.AutofitPreview;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraController implements CameraSource {
  /**
   * Encodes a frame only when getFrame has asked. Writing frame before clearing the volatile
   * frameRequested lets the waiting thread read the finished array. previewReady turns true on the
   * first frame after each preview start, and getImage requires it.
   */
  public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      if (frameRequested) {
        int width = camera.getParameters().getPreviewSize().width;
        int height = camera.getParameters().getPreviewSize().height;
        frame = toJpeg(width, height, data);
        frameRequested = false;
      }
      previewReady = true;
    }
  };
  /**
   * The preview stops after a picture, so it is restarted here. previewReady stays false until the
   * next preview frame, so getImage returns null in that gap. pictureTaken is written last so
   * jpegImage is visible once a waiter sees it.
   */
  public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      jpegImage = data;
      previewReady = false;
      CameraController.this.camera.startPreview();
      pictureTaken = true;
    }
  };
  public final boolean autoFit;
  public int targetHeight;
  public byte[] frame;
  public byte[] jpegImage;
  public Camera camera;
  public volatile boolean autoFocusDone = false;
  public volatile boolean pictureTaken = false;
  public volatile boolean frameRequested = false;
  public volatile boolean previewReady = false;
  public AutofitPreview preview;
  public Size previewSize = null;
  public Size pictureSize = null;
  public CameraSizeListener listener;
  public boolean autoFocusEnabled = false;
  public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      try {
        // If opening fails, camera stays null and previewReady never becomes true. getImage then
        // returns null, and stop and autoFocus do nothing.
        camera = Camera.open();
        camera.setPreviewCallback(previewCallback);
      } catch (RuntimeException e) {
        System.err.println(e);
        return;
      }
      Camera.Parameters params = camera.getParameters();
      if (autoFit) {
        previewSize = findLargestPreviewSize(params);
        pictureSize = findPictureSize(params, previewSize);
      } else {
        previewSize = findPreviewSizeByHeight(params, targetHeight);
      }
      params.setPreviewSize(previewSize.width, previewSize.height);
      // pictureSize is null whenever autoFit is false or findPictureSize found nothing, and the
      // camera then keeps its own picture size.
      if (pictureSize != null)
        params.setPictureSize(pictureSize.width, pictureSize.height);
      // setRotation affects only JPEGs from takePicture, while preview frames returned by getFrame
      // keep the sensor orientation.
      params.setRotation(90);
      List<String> focusModes = params.getSupportedFocusModes();

      // Continuous picture focus runs by itself, so autoFocusEnabled stays false and autoFocus
      // does nothing.
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        autoFocusEnabled = false;
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        autoFocusEnabled = true;
      }
      camera.setParameters(params);
      camera.setDisplayOrientation(90);
      try {
        // Width and height are swapped because the display is rotated 90 degrees, so a 1920x1080
        // preview is laid out 1080 wide by 1920 tall.
        preview.setAspectRatio(previewSize.height, previewSize.width);
        camera.setPreviewTexture(surface);
        camera.startPreview();
        if (autoFocusEnabled) {
          camera.autoFocus(null);
        }
        if (listener != null) {
          listener.onPreviewSizeChanged(previewSize, pictureSize);
        }
      } catch (Exception ioe) {
        System.err.println(ioe);
        return;
      }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      // Returning false leaves the surface texture alive. The camera is not released here; stop
      // must be called separately.
      return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
  };
  public CameraController(AutofitPreview preview, CameraSizeListener listener, boolean autoFit, int targetHeight) {
    this.preview = preview;
    this.preview.setSurfaceTextureListener(surfaceListener);
    this.listener = listener;
    this.autoFit = autoFit;
    this.targetHeight = targetHeight;
  }

  /**
   * Among landscape sizes whose height is more than 32 times the given height, it keeps each one
   * whose ratio is no larger than the last pick's and whose area is smaller. With height 10 and
   * sizes 1920x1080, 1280x720, 640x480 and 320x240, the ratios are 108, 72, 48 and 24, so 640x480
   * is returned. If nothing qualifies, it takes the largest landscape 4:3 size, then the largest
   * of the rest.
   */
  public final Size findPreviewSizeByHeight(Camera.Parameters params, int height) {
    List<Size> sizes = params.getSupportedPreviewSizes();
    double ratio = 1000.;
    double smallArea = 0;
    double largeArea = 0;
    Size smallSize = null;
    Size largeSize = null;
    Size size = null;
    for (int i = 0; i < sizes.size(); i++) {
      int area = sizes.get(i).height * sizes.get(i).width;
      if (sizes.get(i).height < sizes.get(i).width && (sizes.get(i).height * 1.0) / height > 32
          && (sizes.get(i).height * 1.0) / height <= ratio && (size == null || sizes.get(i).width * sizes.get(i).height < size.width * size.height)) {
        ratio = (sizes.get(i).height * 1.0) / height;
        size = sizes.get(i);
      }
      if (sizes.get(i).height < sizes.get(i).width && isFourThreeRatio(sizes.get(i))) {
        if (area > smallArea) {
          smallSize = sizes.get(i);
          smallArea = area;
        }
      } else if (area > largeArea) {
        largeSize = sizes.get(i);
        largeArea = area;
      }
    }
    if (size != null)
      return size;
    return smallSize != null ? smallSize : largeSize;
  }

  /**
   * Returns the 4:3 size with the largest area, else the largest other size. Strict comparisons
   * keep the earlier entry on equal areas, and an empty list gives null.
   */
  public final Size findLargestPreviewSize(Camera.Parameters params) {
    List<Size> sizes = params.getSupportedPreviewSizes();
    double smallArea = 0;
    double largeArea = 0;
    Size smallSize = null;
    Size largeSize = null;
    for (int i = 0; i < sizes.size(); i++) {
      int area = sizes.get(i).height * sizes.get(i).width;
      if (isFourThreeRatio(sizes.get(i))) {
        if (area > smallArea) {
          smallSize = sizes.get(i);
          smallArea = area;
        }
      } else if (area > largeArea) {
        largeSize = sizes.get(i);
        largeArea = area;
      }
    }

    return smallSize != null ? smallSize : largeSize;
  }

  /**
   * The width and height must be the preview size the NV21 data was captured at, and the whole
   * frame is compressed at quality 100.
   */
  public final byte[] toJpeg(int width, int height, byte[] data) {
    YuvImage img = new YuvImage(data, ImageFormat.NV21, width, height, null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    img.compressToJpeg(new Rect(0, 0, width, height), 100, out);
    byte[] imageBytes = out.toByteArray();
    return imageBytes;
  }

  /**
   * Long side over short side must lie strictly within 0.1 of 4/3, roughly 1.233 to 1.433. For
   * example, 640x480 (1.333) passes, while 720x480 (1.5) and 1920x1080 (1.778) fail.
   */
  public final boolean isFourThreeRatio(Size size) {
    double ratio = size.height > size.width ? (size.height * 1.) / size.width : (size.width * 1.) / size.height;
    return ratio < 4 / 3. + .1 && ratio > 4 / 3. - .1;

  }

  @Override
  public void stop() {
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      // Nulling makes repeated stop calls and later autoFocus calls no-ops.
      camera = null;
      previewReady = false;
    }
  }

  /**
   * Waits up to 3 seconds in 50 ms steps for the focus callback, then 100 ms more. An interrupt is
   * printed and the wait goes on, and with no camera or with continuous focus it returns at once.
   */
  @Override
  public void autoFocus() {
    if (camera != null && autoFocusEnabled) {
      // Cancelling any running pass and resetting autoFocusDone first stops an earlier completion
      // from ending this wait.
      camera.cancelAutoFocus();
      autoFocusDone = false;
      camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          autoFocusDone = true;
        }
      });
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 3000) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (autoFocusDone) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          break;
        }
      }
    }

  }

  /**
   * Polls every 50 ms for up to 2 seconds and returns null on timeout. frameRequested then stays
   * true, so a later preview frame still fills frame. The lock shared with getImage lets only one
   * request of either kind run per controller.
   */
  @Override
  public synchronized byte[] getFrame() {
    frameRequested = true;
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < 2000) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (!frameRequested) {
        return frame;
      }
    }
    return null;
  }

  /**
   * Returns null at once when no preview frame has arrived since the last start. Otherwise it
   * captures and polls every 50 ms for up to 4 seconds, with pictureTaken cleared first so a flag
   * from an earlier picture cannot return old bytes.
   */
  @Override
  public synchronized byte[] getImage() {
    pictureTaken = false;
    if (previewReady) {
      capturePicture();
    } else {
      return null;
    }
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < 4000) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (pictureTaken) {
        return jpegImage;
      }
    }
    return null;
  }

  public final void capturePicture() {
    camera.takePicture(null, null, pictureCallback);
  }

  /**
   * Among 4:3 picture sizes, it takes the smallest with an area of at least 3,000,000, else the
   * largest below that. For 4000x3000, 2048x1536 and 1600x1200, the areas are 12,000,000,
   * 3,145,728 and 1,920,000, so 2048x1536 is chosen.
   */
  public final Size findPictureSize(Camera.Parameters params, Size previewSize) {
    if (!isFourThreeRatio(previewSize)) {
      return null;
    }
    List<Size> sizes = params.getSupportedPictureSizes();
    Size smallSize = null;
    Size largeSize = null;
    for (int i = 0; i < sizes.size(); i++) {
      int area = sizes.get(i).width * sizes.get(i).height;
      if (isFourThreeRatio(sizes.get(i))) {
        if (area < 3000000) {
          if (smallSize == null || smallSize.width * smallSize.height < area) {
            smallSize = sizes.get(i);
          }
        } else {
          if (largeSize == null || largeSize.width * largeSize.height > area) {
            largeSize = sizes.get(i);
          }
        }

      }
    }
    return largeSize != null ? largeSize : smallSize != null ? smallSize : null;
  }
}
