/*
 * Abstract action bar API. Subclasses must supply title, subtitle, home button, visibility,
 * display options, themed context and key shortcut behaviour. Optional features such as action
 * modes, collapsing an expanded view and the configuration or destroy hooks default to null, false
 * or a no-op, so subclasses override only what they support. The nested layout params carry a
 * gravity for children placed in the bar.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

public abstract class ActionBarDelegate {

    /**
     * Margin layout params plus a gravity. The width-and-height constructor uses the fixed default
     * 8388627 and the generic-params one uses 0. The copy constructor takes the source's gravity
     * and the XML constructor reads it from attributes.
     */
    public static abstract class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public ActionBarLayoutParams(int width, int height) {
            super(width, height);
            this.gravity = 8388627;
        }

        public ActionBarLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
            this.gravity = 0;
        }

        public ActionBarLayoutParams(ActionBarLayoutParams actionBarLayoutParams) {
            super(actionBarLayoutParams);
            this.gravity = 0;
            this.gravity = actionBarLayoutParams.gravity;
        }

        public ActionBarLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.gravity = 0;
            // Reads layout_gravity from the ActionBarLayout styleable and falls back to 0 when it
            // is unset; the TypedArray must be recycled after reading and not touched afterwards.
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, AttrConstants.ActionBarLayout);
            this.gravity = obtainStyledAttributes.getInt(AttrConstants.ActionBarLayout_android_layout_gravity, 0);
            obtainStyledAttributes.recycle();
        }
    }

    public abstract void setWindowTitle(CharSequence charSequence);

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public SupportActionMode startActionMode(SupportActionMode.ActionModeCallback actionModeCallback) {
        return null;
    }

    public boolean collapseActionView() {
        return false;
    }

    public abstract void setDisplayHomeAsUpEnabled(boolean enabled);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(CharSequence charSequence);

    public boolean hasExpandedActionView() {
        return false;
    }

    public boolean isTitleTruncated() {
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onDestroy() {
    }

    public boolean onKeyShortcut(KeyEvent keyEvent) {
        return false;
    }

    public abstract boolean isShowing();

    public abstract int getDisplayOptions();

    public abstract Context getThemedContext();

    public abstract boolean performKeyShortcut(int keyCode, KeyEvent keyEvent);
}
