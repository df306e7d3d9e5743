package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Part of the Google Play Billing stand-in: a purchase that the stand-in store issued.
 */
public class Purchase {
    private static int orders;

    private final String orderId;
    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    final String productType;
    boolean acknowledged;

    Purchase(String productId, String productType) {
        synchronized (Purchase.class) {
            orderId = "ORDER." + ++orders;
        }
        this.productId = productId;
        this.productType = productType;
    }

    /** The order id. */
    public String a() {
        return orderId;
    }

    /** The products bought. */
    public List<String> c() {
        return Collections.singletonList(productId);
    }

    /** The purchase state: 1 purchased, since the stand-in store leaves no purchase pending. */
    public int d() {
        return 1;
    }

    /** The purchase token. */
    public String e() {
        return purchaseToken;
    }

    /** Whether the purchase was acknowledged. */
    public boolean g() {
        return acknowledged;
    }
}
