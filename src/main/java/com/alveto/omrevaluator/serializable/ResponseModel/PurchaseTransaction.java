package com.alveto.omrevaluator.serializable.ResponseModel;

import java.io.Serializable;

/**
 * One Play purchase of one product as the app sends it to the server to be granted: order id, the
 * buyer (encrypted email, uid), the product, the purchase token, when it was sent (minutes) and
 * whether it renews the current plan.
 */
public class PurchaseTransaction implements Serializable {
    private String orderId;
    private String emailId;
    private String userId;
    private String sku;
    private String purchaseToken;
    private String accountId;
    private int purchaseMinutes;
    private boolean renew;

    public PurchaseTransaction(String orderId, String emailId, String userId, String sku, String purchaseToken, String accountId, int purchaseMinutes, boolean renew) {
        this.orderId = orderId;
        this.emailId = emailId;
        this.userId = userId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.accountId = accountId;
        this.purchaseMinutes = purchaseMinutes;
        this.renew = renew;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }
}
