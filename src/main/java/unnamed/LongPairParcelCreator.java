/*
 * Rebuilds a LastSignInInfo from a SafeParcelReader-encoded Parcel. Field 1 becomes the first long
 * and field 2 the second, and any other field is skipped, so the fields may come in any order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LongPairParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Both values stay 0 when their field is absent. If a field id appears twice, the later
        // value wins.
        long secondValue = 0;
        long firstValue = 0;
        // validateObjectHeader returns the end position of this object, and the loop reads headers
        // until dataPosition reaches it.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                firstValue = SafeParcelReader.readLong(parcel, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                secondValue = SafeParcelReader.readLong(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new LastSignInInfo(firstValue, secondValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LastSignInInfo[size];
    }
}
