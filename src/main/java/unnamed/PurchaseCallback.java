/*
 * Single-method callback taking an object from the billing client package and a string.
 */
package unnamed;

public interface PurchaseCallback {
    void onResult(com.android.billingclient.api.a result, String value);
}
