package unnamed;

import android.content.Context;

/**
 * The start-up sync of the purchase account: the same request as PurchaseAccountRequest.
 */
public class PurchaseSync extends PurchaseAccountRequest {

    public PurchaseSync(Context context, ResultCallback callback) {
        super(context, callback);
    }
}
