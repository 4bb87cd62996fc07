/*
 * Replaces YuvImage.compressToJpeg for tests that register it. NV21 bytes are turned into ARGB
 * pixels with the inverse of toNv21's formulas, cropped to the requested rectangle and encoded by
 * Bitmap.compress. toNv21 builds such frames from bitmaps, so the test camera receives bytes in
 * the layout the device would give. The round trip is not exact: chroma is shared by each 2x2
 * block and every value is rounded and clamped.
 */
package com.alveto.omrevaluator.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Test stand-in for the device's NV21-to-JPEG encoder, which Robolectric lacks: decodes the NV21
 * bytes to pixels and lets the native graphics layer write the JPEG.
 */
@Implements(YuvImage.class)
public class YuvJpegShadow {
    /**
     * Robolectric injects the YuvImage being shadowed, whose size and bytes are read below.
     */
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int w = real.getWidth();
        int h = real.getHeight();
        byte[] data = real.getYuvData();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The first w*h bytes are luma, one per pixel, masked to 0 to 255.
                int luma = data[y * w + x] & 0xff;
                // Each 2x2 block shares one V/U byte pair, and a chroma row of w/2 pairs is w
                // bytes long. For example, with w 4 and h 4, pixel (3, 1) reads from offset 16 + 0
                // + 2 = 18.
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                // NV21 stores V before U; both are centred by subtracting 128.
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                pixels[y * w + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // The crop uses the caller's rectangle, which has to lie within the image for createBitmap
        // to accept it.
        Bitmap part = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        // Rounds, then limits the result to the byte range 0 to 255.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /** NV21 bytes (luma plane, then interleaved V/U at half resolution) of a bitmap. */
    public static byte[] toNv21(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The luma plane takes w*h bytes and the half-resolution interleaved chroma takes w*h/2
        // more.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Luma is a weighted sum of red, green and blue.
                nv21[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                // Chroma is taken from the top-left pixel of each 2x2 block only, not averaged.
                if (y % 2 == 0 && x % 2 == 0) {
                    // For even x this is the same offset the decoder computes as (x / 2) * 2.
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    nv21[uv + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }
}
