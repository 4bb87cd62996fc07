package com.android.billingclient.api;

/** Test helper: a store product as Play would describe it (the stand-in's store has none). */
public final class TestProducts {
    private TestProducts() {
    }

    public static ProductDetails product(String id, String price) throws Exception {
        return new ProductDetails("{\"productId\":\"" + id + "\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price + "\"}}");
    }
}
