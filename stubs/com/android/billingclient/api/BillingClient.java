package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import billingapi.AcknowledgeParams;
import billingapi.BillingStateListener;
import billingapi.ConsumeParams;
import billingapi.PurchasesUpdatedListener;
import billingapi.QueryPurchasesParams;

/**
 * Stand-in for Google Play Billing's client, with the short member names that the project's files
 * call, in front of a stand-in store kept in this process. The store sells nothing until a test's
 * own call stocks it (setStoreProducts), and a billing flow answers user canceled unless a test's own
 * call has set the purchase that it completes (setNextPurchase). Results come on the main looper.
 * Response codes: 0 OK, 1 user canceled, 8 item not owned.
 */
public class BillingClient {
    private static final List<ProductDetails> storeProducts = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static String nextPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests: the products that the store sells from now on. */
    public static synchronized void setStoreProducts(ProductDetails... products) {
        storeProducts.clear();
        storeProducts.addAll(Arrays.asList(products));
    }

    /** For tests: the next billing flow for this product is paid. */
    public static synchronized void setNextPurchase(String productId) {
        nextPurchase = productId;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases, which the stand-in store never leaves pending. */
        public Builder b() {
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    private static void answer(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.e().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void startConnection(BillingStateListener listener) {
        System.out.println("billing <- startConnection");
        answer(() -> listener.onBillingSetupFinished(new BillingResult(0, "connected")));
    }

    /** Ends the connection: nothing stays open in the stand-in. */
    public void c() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, BiConsumer<BillingResult, List<ProductDetails>> listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails details : storeProducts) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    if (product.productId.equals(details.d()) && product.productType.equals(details.e())) {
                        found.add(details);
                        break;
                    }
                }
            }
        }
        answer(() -> listener.accept(new BillingResult(0, ""), found));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (details.d().equals(nextPurchase)) {
                nextPurchase = null;
                purchase = new Purchase(details.d(), details.e());
                ownedPurchases.add(purchase);
            }
        }
        if (purchase == null) {
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(1, "user canceled"), null));
        } else {
            List<Purchase> purchases = Collections.singletonList(purchase);
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(0, "purchased"), purchases));
        }
    }

    public void consumeAsync(ConsumeParams params, BiConsumer<BillingResult, String> listener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = ownedPurchases.remove(owned(params.purchaseToken));
        }
        BillingResult result = consumed ? new BillingResult(0, "consumed") : new BillingResult(8, "item not owned");
        answer(() -> listener.accept(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgeParams params, Consumer<BillingResult> listener) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = owned(params.purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
        }
        BillingResult result = purchase != null ? new BillingResult(0, "acknowledged") : new BillingResult(8, "item not owned");
        answer(() -> listener.accept(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, BiConsumer<BillingResult, List<Purchase>> listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        answer(() -> listener.accept(new BillingResult(0, ""), found));
    }
}
