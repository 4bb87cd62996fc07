/*
 * Places the drawable with one Matrix, imageMatrix. fitImage resets that matrix to fit and centre
 * the image whenever the image or the view size changes. Pinches scale the matrix about the
 * gesture focus through the ScaleGestureDetector, and one-finger drags translate it. After each
 * change, keepInside corrects the position so the image is either centred or flush with the view
 * edges. scale records the zoom relative to the fit and is reset together with the matrix.
 */
package com.alveto.omrevaluator.templateui.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for sheet images: the image is fitted to the view, pinch zooms it (1x to 5x) and a
 * drag moves it, kept inside the view.
 */
public class ZoomableImageView extends AppCompatImageView {

    /**
     * The limit is relative to the fitted size, so 5 means five times the fit, not five times the
     * image's pixels.
     */
    private static final float MAX_SCALE = 5f;
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * This must stay in step with the matrix, because onScale clamps against it; 1 means the image
     * is fitted.
     */
    private float scale = 1f;
    /**
     * These hold the previous pointer position, so each move pans by the change since the last
     * event.
     */
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through setImageMatrix; other scale types ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step is clamped so scale stays between 1 and MAX_SCALE. At scale 4, a
                // factor of 2 is cut to 5 / 4 = 1.25, which gives 5. At scale 1, a factor of 0.5
                // is raised to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus can open a gap at an edge, so keepInside moves the image
                // back.
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before this class's fields exist.
        if (imageMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is redone on each resize, and any zoom is lost.
        fitImage();
    }

    /** Shows the whole image centred in the view at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        scale = 1f;
        imageMatrix.reset();
        // Before layout, or for a drawable with no intrinsic size, the matrix stays as the
        // identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // For a 1000 x 500 view and a 2000 x 2000 image, fit = min(0.5, 0.25) = 0.25, so the
            // image is drawn 500 x 500 and shifted by (250, 0).
            float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            imageMatrix.postScale(fit, fit);
            imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f,
                    (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when ACTION_MOVE is
        // handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch and when the image is not zoomed.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // The last position is updated even when nothing pans, so the next drag does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of the first two fingers lifts, the other becomes the reference;
                // otherwise the next move would jump by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                // Every touch is consumed, so a click is reported here on each final lift.
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the zoomed image back so that no empty space shows where the image could cover it. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // The displayed size is the intrinsic size times the matrix scale entries.
            float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            float dx = 0;
            float dy = 0;
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            // An image narrower than the view is centred on that axis; a wider one has its edge
            // gaps closed. In a view 1000 wide with an image width of 1500, x = 100 gives dx =
            // -100, and x = -700 gives dx = 200.
            if (width <= getWidth()) {
                dx = (getWidth() - width) / 2f - x;
            } else if (x > 0) {
                dx = -x;
            } else if (x + width < getWidth()) {
                dx = getWidth() - (x + width);
            }
            if (height <= getHeight()) {
                dy = (getHeight() - height) / 2f - y;
            } else if (y > 0) {
                dy = -y;
            } else if (y + height < getHeight()) {
                dy = getHeight() - (y + height);
            }
            imageMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(imageMatrix);
    }
}
