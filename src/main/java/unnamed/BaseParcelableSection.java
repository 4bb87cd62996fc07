/*
 * Abstract safe-parcelable base that requires each subclass to return its content as ItemData.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class BaseParcelableSection extends AbstractSafeParcelable {
    public abstract ItemData getContent();
}
