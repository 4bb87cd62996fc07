package unnamed;

import android.graphics.Bitmap;

import com.alveto.omrevaluator.serializable.SheetImageConfigure;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

/**
 * One frame handed to the scanner: the sheet bitmap, where the corner markers are expected in it,
 * and the template it is read with.
 */
public class ScanInput {
    public Bitmap bitmap;
    public SheetImageConfigure imageConfigure;
    public SheetTemplate2 template;

    public ScanInput(Bitmap bitmap, SheetImageConfigure imageConfigure, SheetTemplate2 template) {
        this.bitmap = bitmap;
        this.imageConfigure = imageConfigure;
        this.template = template;
    }
}
