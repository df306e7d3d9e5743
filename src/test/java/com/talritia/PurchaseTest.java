/*
 * Checks FullActivity's in-app purchase calls against the in-process store that BillingClient
 * keeps. Before each test a Play Store package is installed, the store is stocked with two
 * products and the activity is launched; the tests then read the script bridge's log lines. A
 * billing flow is paid only after setNextPurchase names its product, and otherwise it comes back
 * canceled. The shared BillingManager connection is ended after each test.
 */
package com.talritia;

import static com.talritia.FullActivityTest.script;
import static com.talritia.FullActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.Arrays;
import java.util.Collections;

import billing.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The apostrophe in the title checks quote escaping in the reported product line.
     */
    static final ProductDetails COINS = new ProductDetails("com.talritia.scooby.c01", "inapp", "Bob's coins", "A bag", "$0.99", 990000);

    /** A device with the Play Store on it. */
    public static void installPlayStore() {
        // Public and static so that AppActivityTest can prepare the same device.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Before
    public void launch() {
        installPlayStore();
        // Stocking replaces whatever an earlier test left in the store's static product list.
        BillingClient.setStoreProducts(COINS, new ProductDetails("com.talritia.scooby.c02", "inapp", "Chest", "Gold", "$1.99", 1990000));
        Robolectric.buildActivity(FullActivity.class).setup();
    }

    @After
    public void endBilling() {
        // BillingManager is one shared instance, so ending its connection here keeps one test's
        // connection from carrying into the next.
        BillingManager.getInstance().endConnection();
    }

    @Test
    public void storeProductsAreReportedOneLineEach() {
        FullActivity.initPurchase();
        tick();
        // Each product is one semicolon-joined line: the id twice, then title, description, price
        // and the last number, with the apostrophe escaped.
        assertEquals(Arrays.asList(
            "cc.WrapperX.supportInappOnProductRequestSuccess( 'com.talritia.scooby.c01;com.talritia.scooby.c01;Bob\\'s coins;A bag;$0.99;990000' );",
            "cc.WrapperX.supportInappOnProductRequestSuccess( 'com.talritia.scooby.c02;com.talritia.scooby.c02;Chest;Gold;$1.99;1990000' );"), script());
    }

    @Test
    public void emptyStoreReportsFailure() {
        // With no products the store sells nothing, so the query finds none and a single failure
        // line is logged.
        BillingClient.setStoreProducts();
        FullActivity.initPurchase();
        tick();
        assertEquals(Collections.singletonList("cc.WrapperX.supportInappOnProductRequestFailure();"), script());
    }

    @Test
    public void consumablePurchaseIsConsumedAndReportedOnce() {
        FullActivity.initPurchase();
        tick();
        // Naming the product before the flow makes the store complete it as paid rather than
        // canceled.
        BillingClient.setNextPurchase(COINS.d());
        FullActivity.startPurchase(COINS.d());
        tick();
        // the two product lines come first
        assertEquals(Collections.singletonList("cc.WrapperX.supportInappOnSuccess( 'com.talritia.scooby.c01' );"), script().subList(2, script().size()));
    }

    @Test
    public void unpaidPurchaseIsReportedCanceled() {
        FullActivity.initPurchase();
        // No paid purchase is set, so the store answers this flow with user canceled.
        FullActivity.startPurchase(COINS.d());
        tick();
        // Both requests were queued before any tick, so one tick runs the product query and a
        // second runs the purchase.
        tick();
        assertEquals(Collections.singletonList("cc.WrapperX.supportInappOnCanceled( 'com.talritia.scooby.c01' );"), script().subList(2, script().size()));
    }
}
