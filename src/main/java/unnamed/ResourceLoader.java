/*
 * Static entry points for loading resources by context and id. Drawables go through the shared
 * DrawableCache instance and color state lists through ColorStateListHelper.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables and color state lists by resource id.
 */
public abstract class ResourceLoader {

    public static Drawable getDrawable(
            Context context, int id) {
        return DrawableCache.getInstance().getDrawable(context, id);
    }

    public static ColorStateList getColorStateList(
            Context context, int id) {
        return ColorStateListHelper.getColorStateList(context, id);
    }
}
