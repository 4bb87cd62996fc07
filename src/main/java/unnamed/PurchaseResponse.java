/*
 * An immutable holder that pairs a billing result object with an int response code, both set once
 * in the constructor.
 */
package unnamed;

public final class PurchaseResponse {
    public final com.android.billingclient.api.a billingResult;
    public final int responseCode;

    public PurchaseResponse(com.android.billingclient.api.a billingResult, int responseCode) {
        this.billingResult = billingResult;
        this.responseCode = responseCode;
    }

    public final com.android.billingclient.api.a getBillingResult() {
        return this.billingResult;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }
}
