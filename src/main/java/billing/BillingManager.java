/*
 * Wraps the Play Billing client as a singleton that loads product details, queries owned purchases
 * and runs new purchases. prepareBilling builds the client with this object as its purchases
 * listener and connects. Once setup succeeds, queryProducts splits product details into inapp and
 * subs lists and notifies the BillingCallback, while queryInitialPurchases consumes or
 * acknowledges owned inapp purchases. startPurchase looks up a product in those lists and launches
 * the billing flow, whose result comes back through onPurchasesUpdated and handlePurchase. The
 * detail lists must be filled before purchases arrive, because isInapp and startPurchase search
 * only them.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import billingapi.AcknowledgeParams;
import billingapi.BillingStateListener;
import billingapi.ConsumeParams;
import billingapi.PurchasesUpdatedListener;
import billingapi.QueryPurchasesParams;

import listeners.BillingCallback;
import listeners.PurchaseListener;

public class BillingManager implements PurchasesUpdatedListener {
    public static boolean debugLogs = false;
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static BillingManager instance;
    private BillingClient billingClient;
    private PurchaseListener purchaseListener;
    private BillingCallback billingCallback;
    /**
     * Set by prepareBilling; it decides which inapp purchases are consumed rather than
     * acknowledged, and null means none are consumed.
     */
    private ProductConfig productConfig;

    /**
     * Filled by onInappDetails from the product details query; these lists are what startPurchase
     * and isInapp search.
     */
    private List inappDetails = new ArrayList();
    private List subsDetails = new ArrayList();
    /**
     * Last result of the inapp purchase query; it is null until the first query returns, which
     * processPendingPurchases treats as nothing to do.
     */
    private List inappPurchases;
    private List subsPurchases;
    /**
     * True only between a successful setup and a disconnect or endConnection; connect does nothing
     * while it is set.
     */
    private boolean isConnected = false;
    /**
     * Limits automatic reconnection to one attempt after a disconnect; prepareBilling and
     * startPurchase reset it to allow another.
     */
    private boolean isReconnecting = false;

    public static BillingManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BillingManager();
        return instance;
    }

    /**
     * A purchase counts as inapp when the first entry of its c() list equals the d() value of any
     * loaded inapp detail. An empty c() list, or details not yet loaded, gives false.
     */
    private boolean isInapp(Purchase p) {
        if (debugLogs) {
            System.out.println("AZA isInapp " + p.a());
        }
        if (p.c().size() != 0) {
            for (ProductDetails details : (List<ProductDetails>) inappDetails) {
                if (details.d().equals(p.c().get(0))) {
                    System.out.println("AZA isInapp it' inapp");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both lists are cleared first so that each query result replaces the previous one rather than
     * extending it. Details whose e() is neither subs nor inapp are dropped, and
     * billingCallback.onReady then signals that products can be found.
     */
    private void onInappDetails(BillingResult billingResult, List list) {
        inappDetails.clear();
        subsDetails.clear();

        if (debugLogs) {
            System.out.println("AZA queryProductDetailsAsync");
        }
        for (ProductDetails details : (List<ProductDetails>) list) {
            if (details.e().equals("subs")) {
                subsDetails.add(details);
            } else if (details.e().equals("inapp")) {
                inappDetails.add(details);
            }

            if (debugLogs) {
                System.out.println("AZA queryProductDetailsAsync details " + details.e() + " " + details.b() + " " + details.c().a());
            }
        }
        if (billingCallback != null) {
            billingCallback.onReady();
        }
    }

    private void onSubsDetails(BillingResult billingResult, List list) {
        subsPurchases = list;
    }

    /**
     * Purchases are processed as soon as the inapp query returns, whether or not the product
     * details query has finished.
     */
    private void onInappQueried(BillingResult billingResult, List list) {
        inappPurchases = list;
        processPendingPurchases();
    }

    /**
     * Each owned inapp purchase is consumed if productConfig marks it consumable, and acknowledged
     * otherwise. Example: with consumable ids [coins], purchases whose first c() entries are coins
     * and premium lead to coins being consumed and premium acknowledged.
     */
    private void processPendingPurchases() {
        if (inappPurchases == null) {
            return;
        }
        for (Purchase inappPurchase : (List<Purchase>) inappPurchases) {
            if (productConfig != null && productConfig.isConsumable(inappPurchase)) {
                consumePurchase(inappPurchase);
            } else {
                acknowledgePurchase(inappPurchase);
            }
        }
    }

    private static void logResult(BillingResult billingResult) {
        if (debugLogs) {
            System.out.println(billingResult.a());
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Skipped when g() returns true; the result is only logged, so the listener never hears
        // about acknowledgement.
        if (!purchase.g()) {
            AcknowledgeParams acknowlegeParams = AcknowledgeParams.b()
                .b(purchase.e())
                .a();

            billingClient.acknowledgePurchase(
                acknowlegeParams,
                (result) -> logResult(result)
            );
        }
    }

    private void connect(Context context, ProductConfig config, BillingCallback _billingCallback) {
        // Returns early when already connected, and also when the client, context or config is
        // missing.
        if (isConnected) return;

        if (billingClient == null || context == null || config == null) {
            return;
        }

        billingClient.startConnection(new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // response code 0: OK
                if (billingResult.b() == 0) {
                    if (debugLogs) {
                        System.out.println("AZA onBillingSetupFinished OK");
                    }
                    isConnected = true;

                    // A supplied callback replaces the default work: with one, only onReady runs
                    // and nothing is queried here; with none, both the product and the purchase
                    // queries start.
                    if (_billingCallback != null) {
                        _billingCallback.onReady();
                    } else if (context != null && config != null) {
                        queryProducts(config);
                        queryInitialPurchases(context, config);
                    }
                } else if (debugLogs) {
                    System.out.println("AZA onBillingSetupFinished FAILED");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (debugLogs) {
                    System.out.println("AZA onBillingServiceDisconnected");
                }
                isConnected = false;

                // Only the first disconnect after a reset triggers a reconnect; later ones just
                // mark the client as disconnected.
                if (isReconnecting) {
                    return;
                }

                isReconnecting = true;

                if (context != null && config != null) {
                    // The same callback is passed on, so after a successful reconnect it runs as
                    // it would on first setup.
                    connect(context, config, _billingCallback);
                }
            }
        });
    }

    public void prepareBilling(Context context, ProductConfig config) {
        // Clearing the flag lets the next disconnect trigger one reconnect again.
        isReconnecting = false;

        if (debugLogs) {
            System.out.println("AZA prepareBilling");
        }
        // Without an enabled Play Store nothing is set up, and productConfig and the client stay
        // as they were.
        if (!isPlayStoreInstalled(context)) {
            if (debugLogs) {
                System.out.println("AZA No google play store");
            }
            return;
        }

        productConfig = config;

        // The client is built once and reused; endConnection nulls it so that the next call builds
        // a fresh one.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .b()
                .a();
        }

        // The null callback selects the default path in connect, which queries products and owned
        // purchases.
        connect(context, config, null);
    }

    /**
     * Without a client this falls back to a full prepareBilling, which queries purchases itself
     * once connected. The two queries below run independently, and their callbacks may arrive in
     * either order.
     */
    public void queryInitialPurchases(Context context, ProductConfig config) {
        if (billingClient == null) {
            prepareBilling(context, config);
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.a()
                .b("subs")
                .a(),
            this::onSubsDetails
        );
        billingClient.queryPurchasesAsync(QueryPurchasesParams.a()
                .b("inapp")
                .a(),
            this::onInappQueried
        );
    }

    public void endConnection() {
        // Only a connected client is ended; after that, both the client and isConnected are reset
        // so that prepareBilling starts over.
        if (isConnected && billingClient != null) {
            billingClient.c();
            billingClient = null;
            isConnected = false;
        }
    }

    public void setCallback(BillingCallback _billingCallback) {
        billingCallback = _billingCallback;
    }

    /**
     * Subscriptions and inapp products from ProductConfig go into a single query, and its result
     * goes to onInappDetails.
     */
    private void queryProducts(ProductConfig config) {
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.a()
                .setProductList(config.getProductList())
                .a();

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            this::onInappDetails
        );
    }

    /**
     * Reports the enabled flag of the com.android.vending package; a missing package throws
     * NameNotFoundException and yields false, so a disabled or absent Play Store both block
     * billing.
     */
    private boolean isPlayStoreInstalled(Context context) {
        boolean found = false;
        try {
            found = context.getPackageManager().getPackageInfo("com.android.vending", 0).applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return found;
    }

    /**
     * Target of the post-connection callback built in startPurchase; a null activity or product id
     * ends it silently.
     */
    private void purchaseAfterSetup(Activity activity, String productId, PurchaseListener _purchaseListener) {
        if (activity == null || productId == null) {
            return;
        }
        startPurchase(activity, productId, _purchaseListener);
    }

    /**
     * Handle purchase success, cancel and error
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        if (debugLogs) {
            System.out.println("AZA onPurchasesUpdated ");
        }
        // response code 0: OK, 1: user canceled
        if (billingResult.b() == 0 && list != null) {
            if (debugLogs) {
                System.out.println("AZA onPurchasesUpdated OK");
            }
            for (Object purchase : list) {
                handlePurchase((Purchase) purchase);
            }
        } else if (billingResult.b() == 1) {
            if (debugLogs) {
                System.out.println("AZA onPurchasesUpdated CANCELED");
            }
            if (purchaseListener != null) {
                purchaseListener.onCanceled();
            }
        } else {
            // Any other code, including 0 with a null list, ends here with onError(null).
            if (debugLogs) {
                System.out.println("AZA onPurchasesUpdated FAILED: " + billingResult.a());
            }
            if (purchaseListener != null) {
                purchaseListener.onError(null);
            }
        }
    }

    /**
     * Example: when connected and productId matches an inapp detail, that detail is used with no
     * offer token. If it matches only a subscription, the first entry of f() on that detail
     * supplies the offer token. If neither matches, nothing launches and the listener hears
     * nothing.
     */
    public void startPurchase(Activity activity, String productId, PurchaseListener _purchaseListener) {
        if (!isPlayStoreInstalled(activity)) {
            if (debugLogs) {
                System.out.println("AZA No google play store");
            }
            return;
        }

        // Without prepareBilling there is no client, and the purchase is dropped.
        if (billingClient == null) return;

        // When not connected, nothing is launched here; connect gets a null config and a callback
        // that leads back through purchaseAfterSetup into this method.
        if (!isConnected) {
            isReconnecting = false;
            connect(activity, null, () -> purchaseAfterSetup(activity, productId, _purchaseListener));
            return;
        }

        // Replaced before the lookup, so the latest caller's listener receives all later purchase,
        // consume and error events.
        purchaseListener = _purchaseListener;
        if (debugLogs) {
            System.out.println("AZA startPurchase " + productId);
        }

        ProductDetails productDetails = null;

        if (inappDetails != null) {
            for (Object inapp : inappDetails) {
                ProductDetails product = (ProductDetails) inapp;
                if (product.d().equals(productId)) {
                    productDetails = product;
                    break;
                }
            }
        }

        String token = null;

        if (productDetails == null && subsDetails != null) {
            for (Object sub : subsDetails) {
                ProductDetails product = (ProductDetails) sub;
                if (product.d().equals(productId)) {
                    productDetails = product;
                    token = product.f().get(0).a();
                    break;
                }
            }
        }

        if (productDetails != null) {
            if (debugLogs) {
                System.out.println("AZA startPurchase " + productId + " found");
            }
            ArrayList productList = new ArrayList();
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.a()
                .setProductDetails(productDetails);

            productList.add(
                (token != null ? builder.setOfferToken(token) : builder)
                    .a()
            );
            BillingFlowParams purchaseParam =
                BillingFlowParams.a()
                    .setProductDetailsParamsList(productList)
                    .a();

            // The outcome is delivered asynchronously to onPurchasesUpdated, not returned here.
            billingClient.launchBillingFlow(activity, purchaseParam);
        }
    }

    /**
     * Used by consumePurchase: a successful consume is reported as onPurchased, and a failed one
     * as onError with the result.
     */
    private void onPurchaseHandled(Purchase purchase, BillingResult billingResult, String s) {
        if (billingResult.b() == 0) {
            if (purchaseListener != null) {
                purchaseListener.onPurchased(purchase);
            }
        } else if (purchaseListener != null) {
            purchaseListener.onError(billingResult);
        }
    }

    /**
     * Used by handlePurchase: success reports onConsumed, and failure reports onError with the
     * result.
     */
    private void onConsumed(Purchase inappPurchase, BillingResult billingResult, String s) {
        if (debugLogs) {
            System.out.println("AZA consumeAsync");
        }
        if (billingResult.b() == 0) {
            if (debugLogs) {
                System.out.println("AZA consumeAsync OK");
            }
            if (purchaseListener != null) {
                purchaseListener.onConsumed(inappPurchase);
            }
        } else if (purchaseListener != null) {
            if (debugLogs) {
                System.out.println("AZA consumeAsync FAILED");
            }
            purchaseListener.onError(billingResult);
        }
    }

    /**
     * Called from processPendingPurchases for owned consumables; it uses billingClient directly,
     * so a client must exist.
     */
    public void consumePurchase(Purchase inappPurchase) {
        ConsumeParams consumePurchaseParams = ConsumeParams.b()
            .b(inappPurchase.e())
            .a();

        billingClient.consumeAsync(
            consumePurchaseParams,
            (billingResult, s) -> onPurchaseHandled(inappPurchase, billingResult, s)
        );
    }

    /**
     * Returns the internal list itself, so callers see it cleared and refilled by each product
     * details query.
     */
    public List getInappProducts() {
        return inappDetails;
    }

    void handlePurchase(Purchase purchase) {
        // purchase state 1: purchased
        if (purchase.d() == 1) {
            // Consumption requires both that the product is in the loaded inapp details and that
            // productConfig marks it consumable; a consumable bought before the details load is
            // acknowledged instead.
            if (isInapp(purchase) && productConfig != null && productConfig.isConsumable(purchase)) {
                if (debugLogs) {
                    System.out.println("AZA handlePurchase it's inapp and is consumable");
                }
                ConsumeParams consumeParams = ConsumeParams.b()
                    .b(purchase.e())
                    .a();

                billingClient.consumeAsync(consumeParams, (billingResult, s) -> onConsumed(purchase, billingResult, s));
            } else {
                // The listener hears onPurchased before acknowledgement is even sent, and
                // acknowledgement results are only logged.
                if (purchaseListener != null) {
                    purchaseListener.onPurchased(purchase);
                }
                acknowledgePurchase(purchase);
            }
        } else {
            // Any state other than 1 is reported as onError(null), without consuming or
            // acknowledging.
            if (purchaseListener != null) {
                purchaseListener.onError(null);
            }
        }
    }

    public boolean isConnected() {
        return billingClient != null;
    }
}
