package unnamed;

import android.graphics.Bitmap;

import com.alveto.omrevaluator.templateui.models.DecimalOptionPayload;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.NumericalOptionPayload;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for sheet bitmaps and for the JSON payloads that sections and options carry.
 */
public abstract class BitmapScaler {

    /**
     * Returns a new bitmap resized by factor on both sides and leaves the input as it is; 3000x4000
     * by 0.5 gives 1500x2000.
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        int width = Math.round(bitmap.getWidth() * factor);
        int height = Math.round(bitmap.getHeight() * factor);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG bytes of a page for handing to the edit screen, which decodes them again. The pixel
     * size is kept, so the page's SheetDimension still matches the decoded bitmap.
     */
    public static byte[] scale(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * A null payload or one that is not valid JSON gives null, and callers fall back to a 4 by 5
     * matrix.
     */
    public static MatrixOptionPayload parseMatrixPayload(String payload) {
        return fromJson(payload, MatrixOptionPayload.class);
    }

    public static NumericalOptionPayload parseNumericalPayload(String payload) {
        return fromJson(payload, NumericalOptionPayload.class);
    }

    public static DecimalOptionPayload parseDecimalPayload(String payload) {
        return fromJson(payload, DecimalOptionPayload.class);
    }

    private static <T> T fromJson(String payload, Class<T> type) {
        try {
            return new Gson().fromJson(payload, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
