/*
 * Keeps shadow settings in a ShadowState that is installed as the ShadowView's background, and
 * draws the shadow with the platform view elevation. initialize must run first, because every
 * other method casts the view's background to ShadowState. setElevationAndShadow stores the new
 * values in that state and then recomputes the padding.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

/** Implements elevation and shadows using the view's own elevation. */
public class ElevationDelegate implements ElevationImpl {
  @Override
  public void onPreSetup(ShadowView shadowView) {
    // The state's corner radius is passed in as the elevation value; onRestShadow does the same.
    setElevationAndShadow(shadowView, getCornerRadius(shadowView));
  }

  @Override
  public float getElevation2(ShadowView shadowView) {
    return shadowView.getView().getElevation();
  }

  @Override
  public void setElevationAndShadow(ShadowView shadowView, float elevation) {
    getShadowState(shadowView).setShadow(elevation, shadowView.getUseCompatPadding(), shadowView.getPreventCornerOverlap());
    // The padding is recomputed after each shadow change, since it depends on the compat-padding
    // and corner-overlap flags used above.
    updateShadowPadding(shadowView);
  }

  @Override
  public void setPressedElevation(ShadowView shadowView, float elevation) {
    getShadowState(shadowView).setPressedElevation(elevation);
  }

  @Override
  public float getMaxElevation(ShadowView shadowView) {
    // Both the maximum and the minimum elevation are twice the state's radius: a radius of 4 gives
    // 8.
    return getRadius(shadowView) * 2;
  }

  @Override
  public void onRestShadow(ShadowView shadowView) {
    setElevationAndShadow(shadowView, getCornerRadius(shadowView));
  }

  @Override
  public void updateShadowPadding(ShadowView shadowView) {
    if (!shadowView.getUseCompatPadding()) {
      shadowView.setShadowPadding(0, 0, 0, 0);
    } else {
      float cornerRadius = getCornerRadius(shadowView);
      float radius = getRadius(shadowView);
      // Both paddings are rounded up, so 2.1 becomes 3. The same value is used for left and right,
      // and for top and bottom.
      int hPadding = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(cornerRadius, radius, shadowView.getPreventCornerOverlap()));
      int vPadding = (int) Math.ceil(ShadowMath.calculateVerticalPadding(cornerRadius, radius, shadowView.getPreventCornerOverlap()));
      shadowView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }
  }

  @Override
  public void onPreventCornerOverlap() {
  }

  @Override
  public float getMinElevation(ShadowView shadowView) {
    return getRadius(shadowView) * 2;
  }

  @Override
  public void initialize(ShadowView shadowView,
                         Context context,
                         ColorStateList backgroundTint,
                         float radius,
                         float elevation,
                         float maxShadowElevation) {
    // The state has to be installed before the view elevation and shadow calls, which read it
    // through getShadowState.
    shadowView.setShadowBackground(new ShadowState(backgroundTint, radius));

    View view = shadowView.getView();
    view.setClipToOutline(true);
    // The view gets the given elevation, while the shadow state gets maxShadowElevation.
    view.setElevation(elevation);

    setElevationAndShadow(shadowView, maxShadowElevation);
  }

  @Override
  public void setBackgroundTint(ShadowView shadowView, ColorStateList tint) {
    getShadowState(shadowView).setBackgroundTint(tint);
  }

  @Override
  public float getRadius(ShadowView shadowView) {
    return getShadowState(shadowView).getRadius();
  }

  @Override
  public ColorStateList getBackgroundTint(ShadowView shadowView) {
    return getShadowState(shadowView).getBackgroundTint();
  }

  @Override
  public void applyElevation(ShadowView shadowView, float elevation) {
    // This changes only the view's elevation and leaves the shadow state and padding as they are.
    shadowView.getView().setElevation(elevation);
  }

  @Override
  public float getCornerRadius(ShadowView shadowView) {
    return getShadowState(shadowView).getCornerRadius();
  }

  public final ShadowState getShadowState(ShadowView shadowView) {
    return (ShadowState) shadowView.getShadowBackground();
  }
}
