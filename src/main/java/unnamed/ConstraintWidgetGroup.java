/*
 * Keeps a list of child widgets for a ConstraintWidget subclass and runs w0 on each child after
 * the group itself. Adding a child first detaches it from whatever group widget.K() returns, then
 * passes this group to c1. Removing a child drops it from the list and calls its t0. Subclasses
 * supply updateChildren.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class ConstraintWidgetGroup extends ConstraintWidget {

  public ArrayList<ConstraintWidget> children;

  public ConstraintWidgetGroup() {
    children = new ArrayList<>();
  }

  public void addChild(ConstraintWidget widget) {
    children.add(widget);
    // The K() result is cast to ConstraintWidgetGroup, so it must be one or null.
    if (widget.K() != null) {
      ((ConstraintWidgetGroup) widget.K()).removeChild(widget);
    }
    widget.c1(this);
  }

  public ArrayList<ConstraintWidget> getChildren() {
    return children;
  }

  @Override
  public void t0() {
    // Only the list is cleared; unlike removeChild, the children's own t0 is not called.
    children.clear();
    super.t0();
  }

  public void removeChild(ConstraintWidget widget) {
    children.remove(widget);
    widget.t0();
  }

  public void clearChildren() {
    children.clear();
  }

  public abstract void updateChildren();

  @Override
  public void w0(SolverCache optimizer) {
    super.w0(optimizer);
    // The size is read once, so children added during the loop are not visited.
    int numChildren = children.size();
    for (int i = 0; i < numChildren; i++) {
      ConstraintWidget widget = children.get(i);
      widget.w0(optimizer);
    }
  }
}
