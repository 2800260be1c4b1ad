// Stand-in for Play Billing 4's Purchase: one owned product, its state, token and whether it
// has been acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    final String skuType;
    private final String sku;
    private final String purchaseToken;
    /**
     * Always PURCHASED here; Play Billing takes the state from the purchase and can report
     * PENDING.
     */
    private final int purchaseState = PurchaseState.PURCHASED;
    private volatile boolean acknowledged;

    Purchase(String skuType, String sku, String purchaseToken, boolean acknowledged) {
        this.skuType = skuType;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
