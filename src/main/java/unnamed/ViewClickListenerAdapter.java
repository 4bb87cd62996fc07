/*
 * No-op ViewClickListener; subclasses override only the callbacks they need.
 */
package unnamed;

import android.view.View;

public abstract class ViewClickListenerAdapter implements ViewClickListener {

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLongClick(View view) {

    }
}
