/*
 * Carries a callback across processes as a binder inside a Parcel. writeToParcel writes the
 * holder's RemoteService binder, creating a local CallbackStub on the first write, and the
 * receiving side rebuilds a holder whose service wraps that binder. Calls to dispatch on the stub
 * end in onCallback, which is posted to handler when one is set and otherwise runs on the calling
 * thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCallbackHolder implements Parcelable {
    public RemoteService service;

    public ParcelableCallbackHolder(Parcel in) {
        dead = false;
        handler = null;
        service = RemoteService.Stub.asInterface(in.readStrongBinder());
    }

    // Receives each result sent through the binder; does nothing by default.
    public void onCallback(int code, Bundle data) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so that concurrent writes create at most one stub and all of them send the
        // same binder.
        synchronized (this) {
            if (service == null) {
                service = new CallbackStub();
            }
            dest.writeStrongBinder(service.asBinder());
        }
    }

    /**
     * Android's Parcel machinery needs this static CREATOR field to rebuild holders from parcels.
     */
    public static final Creator<ParcelableCallbackHolder> CREATOR = new Creator<ParcelableCallbackHolder>() {
        @Override
        public ParcelableCallbackHolder createFromParcel(Parcel in) {
            return new ParcelableCallbackHolder(in);
        }

        @Override
        public ParcelableCallbackHolder[] newArray(int size) {
            return new ParcelableCallbackHolder[size];
        }
    };

    public class CallbackStub extends RemoteService.Stub {
        @Override
        public void dispatch(int code, Bundle data) {
            if (handler != null) {
                handler.post(new CallbackTask(code, data));
            } else {
                onCallback(code, data);
            }
        }
    }

    public class CallbackTask implements Runnable {
        public final int code;
        public final Bundle data;

        public CallbackTask(int code, Bundle data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public void run() {
            onCallback(code, data);
        }
    }

    public final Handler handler;
    public final boolean dead;


}
