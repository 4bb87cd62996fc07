package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * A {@link ResourcesWrapper} subclass that retains a weak reference
 * to the provided Context and passes loaded drawables with it to the {@link DrawableCache}.
 */
public class ContextAwareResources extends ResourcesWrapper {
    /**
     * A weak reference so this wrapper does not keep the Context alive.
     */
    public final WeakReference<Context> contextRef;

    public ContextAwareResources(Context context, Resources resources) {
        super(resources);
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public Drawable getDrawable(final int id) {
        final Drawable parentDrawable = a(id);
        final Context context = contextRef.get();
        // Drawables are cached only while the Context is still reachable. A null drawable is
        // returned without caching.
        if (parentDrawable != null && context != null) {
            DrawableCache.getInstance().put(context, id, parentDrawable);
        }
        return parentDrawable;
    }
}
