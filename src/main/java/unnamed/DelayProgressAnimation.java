package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Moves a progress bar from one value to another over the animation's duration, with its label
 * shown while it runs (the auto-save countdown of the checked sheet).
 */
public class DelayProgressAnimation extends Animation {
    private final ProgressBar progressBar;
    private final TextView label;
    private final float from;
    private final float to;

    public DelayProgressAnimation(ProgressBar progressBar, TextView label, float from, float to) {
        this.progressBar = progressBar;
        this.label = label;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
        if (label != null && label.getVisibility() != View.VISIBLE) {
            label.setVisibility(View.VISIBLE);
        }
    }
}
