/*
 * Checks AppActivity, the activity that a push open starts, under Robolectric: push routing,
 * launch-time setup, the revive purchase, ads and store links. Before each test a leftover
 * global_en push channel is saved, the Play Store is marked installed and the store is stocked
 * with only the revive product; after each test the shared billing connection is ended. Results
 * come from started intents, saved preferences, the installation's channel list and the lines the
 * native library's shadow logged. Calls here are settled by a plain idle of the main looper, not
 * by timed ticks.
 */
package com.talritia.scooby.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.parse.ParseInstallation;
import com.talritia.PurchaseTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import billing.BillingManager;

import org.cocos2dx.lib.ShadowGameLibrary;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String REVIVE = "com.talritia.scooby.revive";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void leftoverChannelAndStore() {
        // This leftover channel lets the language tests see whether launch keeps it or removes it.
        ParseInstallation.getCurrentInstallation().put("channels", new JSONArray().put("global_en"));
        PurchaseTest.installPlayStore();
        BillingClient.setStoreProducts(new ProductDetails(REVIVE, "inapp", "Revive", "One more try", "$0.99", 990000));
    }

    @After
    public void endBilling() {
        BillingManager.getInstance().endConnection();
    }

    private AppActivity launch() {
        // Idling after setup lets work posted during launch, such as billing's connection answer
        // on the main looper, finish before the test reads state.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game's native library was handed. */
    private static List<String> nativeCalls() {
        // Each native call appears as one logged line under the shadow's tag, in call order.
        return ShadowLog.getLogsForTag(ShadowGameLibrary.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private String channels() {
        return ParseInstallation.getCurrentInstallation().getJSONArray("channels").toString();
    }

    @Test
    public void pushOpenStartsAppActivityWithItsExtras() {
        // The payload travels in com.parse.Data and must reach the started activity unchanged.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()).putExtra("com.parse.Data", "{}"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("com.parse.Data"));
        // NEW_TASK is required because the activity is started from a receiver's context rather
        // than from an activity.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void launchCountsDownFromStoredValueAndSetsUpServices() {
        // Launching twice checks the TIME value that is stored once the second launch has run.
        launch();
        AppActivity activity = launch();
        assertEquals(7, app.getSharedPreferences("SAVE", 0).getInt("TIME", 0));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The connection answer was posted to the main looper, which launch() idled, so the
        // manager reads as connected here.
        assertTrue(BillingManager.getInstance().isConnected());
        // lang en keeps the leftover channel
        assertEquals("[\"global_en\",\"global\"]", channels());
    }

    /**
     * The ru locale makes the language ru, so launch removes the leftover English channel and adds
     * global_ru.
     */
    @Test
    @Config(qualifiers = "ru")
    public void langRuDropsLeftoverEnglishChannel() {
        launch();
        assertEquals("[\"global\",\"global_ru\"]", channels());
    }

    @Test
    public void paidRevivePurchaseReportsTrueOnce() {
        launch();
        // Naming the revive product makes the next flow paid, so the native side is told true.
        BillingClient.setNextPurchase(REVIVE);
        AppActivity.inapp();
        idle();
        assertEquals(Collections.singletonList("inappCallback(true)"), nativeCalls());
    }

    @Test
    public void canceledRevivePurchaseReportsFalse() {
        launch();
        // With no paid purchase set the flow is canceled, so the native side is told false.
        AppActivity.inapp();
        idle();
        assertEquals(Collections.singletonList("inappCallback(false)"), nativeCalls());
    }

    @Test
    public void adsReportLoadsRewardAndClose() {
        launch();
        FullActivity.requestOffers();
        idle();
        FullActivity.showOffers();
        idle();
        FullActivity.requestInterstitial();
        idle();
        FullActivity.showInterstitial();
        idle();
        // The native side gets its own call names, and the reward arrives as
        // rewardedVideoCallBack(1).
        assertEquals(Arrays.asList("videoMsg(1)", "rewardedVideoCallBack(1)", "interstitialMsg(1)", "closeInterstitialCallBack()"), nativeCalls());
    }

    @Test
    public void linksOpenStorePageAndShareTrythis() {
        launch();
        // Nothing is idled before reading: each of these calls has started its activity by the
        // time it returns.
        AppActivity.gotoNewGame();
        AppActivity.showMoreApps();
        AppActivity.invite();
        FullActivity.openUrl("https://a.example");
        // the latest start comes first
        assertEquals("https://a.example", shadowOf(app).getNextStartedActivity().getDataString());
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // invite shares the trythis string as its text.
        assertEquals(app.getString(R.string.trythis), share.getStringExtra(Intent.EXTRA_TEXT));
        // gotoNewGame and showMoreApps both open the store page of another package, not this app's
        // own.
        String store = "market://details?id=com.talritia.masters.google";
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
