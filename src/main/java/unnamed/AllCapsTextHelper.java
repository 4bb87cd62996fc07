/*
 * Reads the all-caps setting for a TextView from its styled attributes and forwards it to a
 * TextViewDelegate built for the same view. The delegate also does the transformation-method
 * wrapping and input-filter work for this helper. loadFromAttributes reads the attribute, recycles
 * the TypedArray, and passes the value to updateAllCaps.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class AllCapsTextHelper {

    public final TextView view;
    public final TextViewDelegate delegate;

    public AllCapsTextHelper(TextView textView) {
        view = textView;

        delegate = new TextViewDelegate(view, false);
    }

    public void loadFromAttributes(AttributeSet attr, int defStyleAttr) {
        final Context context = view.getContext();
        final TypedArray a = context.obtainStyledAttributes(attr,
                AttrConstants.styleable, defStyleAttr, 0);

        // Starts as true, so a view whose attributes leave the setting out ends up in all caps.
        boolean allCaps = true;
        try {
            final int allCapsIndex = AttrConstants.allCapsAttr;

            if (a.hasValue(allCapsIndex)) {
                allCaps = a.getBoolean(allCapsIndex, true);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        // Runs only after recycling, through updateAllCaps rather than setAllCaps.
        updateAllCaps(allCaps);
    }

    public void setAllCaps(boolean allCaps) {
        delegate.setAllCaps(allCaps);
    }

    public void updateAllCaps(boolean allCaps) {
        delegate.updateAllCaps(allCaps);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformMethod) {
        return delegate.wrapTransformationMethod(transformMethod);
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        return delegate.getFilters(filters);
    }

    public boolean isAllCaps() {
        return delegate.isAllCaps();
    }
}
