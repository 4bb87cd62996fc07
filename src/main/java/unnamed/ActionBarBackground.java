/*
 * Drawable that paints a background by delegating to drawables held on an ActionBarContainer,
 * picking which ones from the container's flags, and that takes its outline from the same
 * drawables.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackground extends Drawable {
  public final ActionBarContainer container;

  public ActionBarBackground(ActionBarContainer container) {
    this.container = container;
  }

  @Override
  public void draw(Canvas canvas) {
    // When h is set only g is drawn; otherwise e is drawn first, and f is layered over it only
    // when i is also true.
    if (this.container.h) {
      if ( this.container.g != null) {
         this.container.g.draw(canvas);
      }
    } else {
      if ( this.container.e != null) {
         this. container.e.draw(canvas);
      }
      if ( this. container.f != null &&  this.container.i) {
         this.container.f.draw(canvas);
      }
    }
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    // UNKNOWN because the result depends on whichever container drawables are painted.
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void getOutline(Outline outline) {
    // Uses the same h test as draw, but f never contributes; with no matching drawable the outline
    // is left untouched.
    if (this.container.h) {
      if ( this.container.g != null) {
        ActionBarBackgroundOutlineHelper.applyOutline( this.container.g, outline);
      }
    } else if ( this.container.e != null) {
      ActionBarBackgroundOutlineHelper.applyOutline( this.container.e, outline);
    }
  }

  public abstract static class ActionBarBackgroundOutlineHelper {
    public static void applyOutline(Drawable drawable, Outline outline) {
      drawable.getOutline(outline);
    }
  }
}
