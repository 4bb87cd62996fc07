package unnamed;

import android.content.Context;

/**
 * Fetches and stores the purchase account again after a grant (PurchaseAccountRequest without a
 * callback).
 */
public class AccountRefreshTask extends PurchaseAccountRequest {

    public AccountRefreshTask(Context context) {
        super(context, null);
    }
}
