package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Part of the Google Play Billing stand-in: a product that the stand-in store sells.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String productId, String productType, String title, String description, String formattedPrice, long priceAmountMicros) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros);
        this.subscriptionOfferDetails = "subs".equals(productType)
            ? Collections.singletonList(new SubscriptionOfferDetails(UUID.randomUUID().toString())) : null;
    }

    /** The description. */
    public String a() {
        return description;
    }

    /** The name. */
    public String b() {
        return title;
    }

    /** The one-time purchase offer. */
    public OneTimePurchaseOfferDetails c() {
        return oneTimePurchaseOfferDetails;
    }

    /** The product id. */
    public String d() {
        return productId;
    }

    /** The product type: "inapp" or "subs". */
    public String e() {
        return productType;
    }

    /** The subscription offers; null for an in-app product. */
    public List<SubscriptionOfferDetails> f() {
        return subscriptionOfferDetails;
    }

    /** The title. */
    public String g() {
        return title;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        /** The formatted price. */
        public String a() {
            return formattedPrice;
        }

        /** The price in micros. */
        public long b() {
            return priceAmountMicros;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        /** The offer token. */
        public String a() {
            return offerToken;
        }
    }
}
