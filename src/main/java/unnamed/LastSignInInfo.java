package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the timestamp during which the last sign-in occurred, and the timestamp during which the user's account was
 * created.
 */
public final class LastSignInInfo implements SafeParcelableModel {
    /**
     * writeToParcel writes the last sign-in time as field 1 and the creation time as field 2. The
     * creator must read the same ids.
     */
    public static final Parcelable.Creator<LastSignInInfo> CREATOR = new LongPairParcelCreator();

    public long lastSignInTimestamp;
    public long creationTimestamp;

    public LastSignInInfo(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }


    /**
     * Returns the {@link LastSignInInfo} instance corresponding to the {@code JSONObject} provided, or
     * null if the argument provided is null or its timestamps cannot be read.
     */
    public static LastSignInInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Both keys are required. A missing or non-numeric value throws JSONException, and the
        // method returns null.
        try {
            long lastSignInTimestamp = json.getLong("lastSignInTimestamp");
            long creationTimestamp = json.getLong("creationTimestamp");
            return new LastSignInInfo(lastSignInTimestamp, creationTimestamp);
        } catch (JSONException e) {

        }
        return null;
    }

    public final long getCreationTimestamp() {
        return this.creationTimestamp;
    }

    public final long getLastSignInTimestamp() {
        return this.lastSignInTimestamp;
    }

    /**
     * Uses the same keys fromJson reads, so a toJson result converts back to an equal pair.
     */
    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("lastSignInTimestamp", this.lastSignInTimestamp);
            jSONObject.put("creationTimestamp", this.creationTimestamp);
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.getLastSignInTimestamp());
        SafeParcelWriter.writeLong(parcel, 2, this.getCreationTimestamp());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
