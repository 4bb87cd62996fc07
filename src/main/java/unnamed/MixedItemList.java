/*
 * Splits a list of MixedItem objects into PrimaryItem and SecondaryItem lists, writes both into a
 * Parcel as typed lists, and rebuilds one flat list on demand.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container for a mixed list of items, kept as two lists split by item type.
 */
public final class MixedItemList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MixedItemList> CREATOR = new MixedItemListCreator();

    public final List primaryItems;
    public final List secondaryItems;

    /**
     * Null arguments become empty lists, so writeToParcel and toItemList never meet a null list.
     */
    public MixedItemList(List primaryItems, List secondaryItems) {
        if (primaryItems == null) {
            primaryItems = new ArrayList<>();
        }
        this.primaryItems = primaryItems;
        if (secondaryItems == null) {
            secondaryItems = new ArrayList<>();
        }
        this.secondaryItems = secondaryItems;
    }

    /**
     * Returns a {@link MixedItemList} object that contains all of the items in the provided list,
     * split up by type, or null if the list is null or empty.
     */
    public static MixedItemList of(List list) {
        // A null result stands for both a null and an empty input, so callers must check for it.
        if (list == null || list.isEmpty()) {
            return null;
        }
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();

        // Every element is cast to MixedItem, so any other type throws ClassCastException. A
        // MixedItem of neither subtype is dropped.
        for (MixedItem item : (List<MixedItem>) list) {
            if (item instanceof PrimaryItem) {
                arrayList.add((PrimaryItem) item);
            } else if (item instanceof SecondaryItem) {
                arrayList2.add((SecondaryItem) item);
            }
        }
        return new MixedItemList(arrayList, arrayList2);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 and 2 mark the two lists in the SafeParcel layout, and reading them back
        // relies on the same ids.
        SafeParcelWriter.writeTypedList(parcel, 1, this.primaryItems, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.secondaryItems, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Primaries come first, then secondaries, so interleaving is lost: [P1, S1, P2] passed through
     * of and back gives [P1, P2, S1].
     */
    public final List toItemList() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.primaryItems.iterator();
        while (it.hasNext()) {
            arrayList.add((PrimaryItem) it.next());
        }
        Iterator it2 = this.secondaryItems.iterator();
        while (it2.hasNext()) {
            arrayList.add((SecondaryItem) it2.next());
        }
        return arrayList;
    }
}
