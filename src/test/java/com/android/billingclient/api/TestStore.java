package com.android.billingclient.api;

import java.util.UUID;

/** Test code alone makes the billing stand-in own a product. */
public final class TestStore {

    private TestStore() {
    }

    /** The store owns sku (of skuType, SkuType.INAPP or SUBS) from now on. */
    public static void buy(String skuType, String sku, boolean acknowledged) {
        synchronized (BillingClient.OWNED) {
            BillingClient.OWNED.add(new Purchase(skuType, sku, UUID.randomUUID().toString(), acknowledged));
        }
    }

    public static void clear() {
        synchronized (BillingClient.OWNED) {
            BillingClient.OWNED.clear();
        }
    }
}
