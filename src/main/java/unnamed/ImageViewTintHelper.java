/*
 * Manages tint and drawable level for one ImageView. Attribute loading and the setters store a
 * drawable, a tint list or a tint mode, then call applyImageTint to choose a tint source. When
 * backgroundTintInfo is set it first tries the tint reported by the view through ImageViewCompat.
 * Otherwise, or if that finds none, it falls back to imageTintInfo, then backgroundTintInfo.
 * saveLevel and updateDrawableLevel carry a drawable level over to whatever drawable the view
 * holds later.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageViewTintHelper {
    public TintInfo backgroundTintInfo;
    public TintInfo imageTintInfo;
    public final ImageView imageView;
    public int level = 0;
    /**
     * Scratch TintInfo reused by applySupportImageTint; it is cleared on each use so flags from an
     * earlier call don't carry into the next.
     */
    public TintInfo tmpTintInfo;

    public ImageViewTintHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Builds a tint from the view's own tint list and mode as reported by ImageViewCompat. It
     * returns false and tints nothing when neither is set, which lets the caller fall back to the
     * stored TintInfo objects.
     */
    public final boolean applySupportImageTint(Drawable drawable) {
        if (this.tmpTintInfo == null) {
            this.tmpTintInfo = new TintInfo();
        }
        TintInfo tintInfo = this.tmpTintInfo;
        tintInfo.clear();
        ColorStateList tintList = ImageViewCompat.getImageTintList(this.imageView);
        if (tintList != null) {
            tintInfo.hasTintList = true;
            tintInfo.tintList = tintList;
        }
        PorterDuff.Mode mode = ImageViewCompat.getImageTintMode(this.imageView);
        if (mode != null) {
            tintInfo.hasTintMode = true;
            tintInfo.tintMode = mode;
        }
        if (!tintInfo.hasTintList && !tintInfo.hasTintMode) {
            return false;
        }
        TintManager.tintDrawable(drawable, tintInfo, this.imageView.getDrawableState());
        return true;
    }

    public final boolean hasTintInfo() {
        return this.backgroundTintInfo != null;
    }

    public void applyImageTint() {
        Drawable drawable = this.imageView.getDrawable();
        if (drawable != null) {
            DrawableUtils.fixDrawable(drawable);
        }
        // The view-reported tint is tried only when backgroundTintInfo exists, and the stored
        // infos are used only if that attempt applied nothing; imageTintInfo takes precedence over
        // backgroundTintInfo.
        if (drawable != null && (!hasTintInfo() || !applySupportImageTint(drawable))) {
            TintInfo tintInfo = this.imageTintInfo;
            if (tintInfo != null) {
                TintManager.tintDrawable(drawable, tintInfo, this.imageView.getDrawableState());
                return;
            }
            TintInfo backgroundTint = this.backgroundTintInfo;
            if (backgroundTint != null) {
                TintManager.tintDrawable(drawable, backgroundTint, this.imageView.getDrawableState());
            }
        }
    }

    /**
     * Returns only what the setters below stored, and null before either has run, not the tint the
     * view itself reports.
     */
    public ColorStateList getSupportImageTintList() {
        TintInfo tintInfo = this.imageTintInfo;
        if (tintInfo != null) {
            return tintInfo.tintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportImageTintMode() {
        TintInfo tintInfo = this.imageTintInfo;
        if (tintInfo != null) {
            return tintInfo.tintMode;
        }
        return null;
    }

    public boolean isBackgroundNotRipple() {
        return !(this.imageView.getBackground() instanceof RippleDrawable);
    }

    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        Context context = this.imageView.getContext();
        int[] attrs = AttrConstants.AppCompatImageView;
        TintTypedArray array = TintTypedArray.obtain(context, attributeSet, attrs, i, 0);
        View view = this.imageView;
        ViewCompat.saveAttributeDataForStyleable(view, view.getContext(), attrs, attributeSet, array.getWrappedArray(), i, 0);
        try {
            Drawable drawable = this.imageView.getDrawable();
            // srcCompat is consulted only when the view has no drawable yet; -1 marks the
            // attribute as absent.
            if (drawable == null) {
                int resourceId = array.getResourceId(AttrConstants.AppCompatImageView_srcCompat, -1);
                if (resourceId != -1 && (drawable = ResourcesCompat.getDrawable(this.imageView.getContext(), resourceId)) != null) {
                    this.imageView.setImageDrawable(drawable);
                }
            }
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            int tintAttr = AttrConstants.AppCompatImageView_tint;
            if (array.hasValue(tintAttr)) {
                ImageViewCompat.setImageTintList(this.imageView, array.getColorStateList(tintAttr));
            }
            int tintModeAttr = AttrConstants.AppCompatImageView_tintMode;
            if (array.hasValue(tintModeAttr)) {
                // The raw int from the attribute is converted to a PorterDuff mode, with null
                // passed as the fallback.
                ImageViewCompat.setImageTintMode(this.imageView, DrawableUtils.parseTintMode(array.getInt(tintModeAttr, -1), null));
            }
        } finally {
            array.recycle();
        }
    }

    public void saveLevel(Drawable drawable) {
        this.level = drawable.getLevel();
    }

    /**
     * Resource id 0 clears the image; in both cases the current tint is reapplied to whatever
     * drawable is now set.
     */
    public void setImageResource(int i) {
        Drawable drawable;
        if (i != 0) {
            drawable = ResourcesCompat.getDrawable(this.imageView.getContext(), i);
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
        } else {
            drawable = null;
        }
        this.imageView.setImageDrawable(drawable);
        applyImageTint();
    }

    /**
     * Creates imageTintInfo on first use and marks the list as set so applyImageTint uses it; the
     * mode setter below works the same way.
     */
    public void setSupportImageTintList(ColorStateList colorStateList) {
        if (this.imageTintInfo == null) {
            this.imageTintInfo = new TintInfo();
        }
        TintInfo tintInfo = this.imageTintInfo;
        tintInfo.tintList = colorStateList;
        tintInfo.hasTintList = true;
        applyImageTint();
    }

    public void setSupportImageTintMode(PorterDuff.Mode mode) {
        if (this.imageTintInfo == null) {
            this.imageTintInfo = new TintInfo();
        }
        TintInfo tintInfo = this.imageTintInfo;
        tintInfo.tintMode = mode;
        tintInfo.hasTintMode = true;
        applyImageTint();
    }

    /**
     * Puts the level captured by saveLevel onto the current drawable, for example after it was
     * replaced; without a drawable nothing happens.
     */
    public void updateDrawableLevel() {
        if (this.imageView.getDrawable() != null) {
            this.imageView.getDrawable().setLevel(this.level);
        }
    }
}
