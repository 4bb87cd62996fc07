/*
 * Holds clipping, scale, offset and enabled settings, with defaults of no clip, scale 1, offset 0
 * and disabled; DEFAULT is a shared instance switched to enabled.
 */
package unnamed;

import android.graphics.Rect;

public abstract class ViewConfig {
    public static final ViewConfig DEFAULT = new DefaultViewConfig(true);
    public Rect clipBounds = null;
    public int scaleX = 1;
    public int scaleY = 1;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean enabled = false;

    public static class DefaultViewConfig extends ViewConfig {
        public DefaultViewConfig(boolean enabled) {
            super.setEnabled(enabled);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
