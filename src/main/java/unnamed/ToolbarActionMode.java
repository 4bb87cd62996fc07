/*
 * An action mode that drives an ActionBarContextView. Title, subtitle and custom view calls go
 * straight to that view. A MenuBuilder reports item selections and mode changes back here, and
 * these are forwarded to the callback. finish tells the callback that the mode is destroyed.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode2 implements MenuBuilder.Callback {
    public Context context;
    public ActionBarContextView actionBarView;
    public ActionMode2.ActionModeCallback callback;
    public MenuBuilder menu;
    public boolean finished;
    public WeakReference customViewRef;
    public boolean isFinishing;

    public ToolbarActionMode(Context context, ActionBarContextView view, ActionMode2.ActionModeCallback callback, boolean isFinishing) {
        this.context = context;
        this.actionBarView = view;
        this.callback = callback;
        // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, applied to items that set no show-as-action of
        // their own.
        this.menu = new MenuBuilder(view.getContext()).setDefaultShowAsAction(1);
        // Registering itself is what routes menu selections to onMenuItemSelected and mode changes
        // to onMenuModeChange.
        this.menu.setCallback(this);
        this.isFinishing = isFinishing;
    }

    @Override
    public void finish() {
        // The finished flag makes onDestroyActionMode run at most once, however often finish is
        // called.
        if (!this.finished) {
            this.finished = true;
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        // Returns null if no custom view was set or if the weakly held view has been collected.
        return this.customViewRef != null ? (View)this.customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call returns a new inflater built from the action bar view's context.
        return new ActionMenuInflater(this.actionBarView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.actionBarView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.actionBarView.getTitle();
    }

    @Override
    public void invalidate() {
        // Invalidation only re-runs the callback's prepare step on the same menu.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.actionBarView.j();
    }

    @Override
    public void setCustomView(View view) {
        this.actionBarView.setCustomView(view);
        // Only a weak reference is kept, so this object doesn't keep the custom view alive; null
        // clears it.
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // The resource id is resolved with the stored context, and the text then goes through the
        // CharSequence overload.
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.actionBarView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // The menu is prepared again before the action bar view is told about the change.
        this.invalidate();
        this.actionBarView.l();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.actionBarView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean state) {
        // The flag is recorded in the base class and also applied to the view.
        super.setTitleOptional(state);
        this.actionBarView.setTitleOptional(state);
    }
}
