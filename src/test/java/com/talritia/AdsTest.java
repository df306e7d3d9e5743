/*
 * Checks the ad calls that FullActivity exposes to the game script by queueing each one, ticking
 * the request loop and comparing the lines the script bridge logged. Each test starts from a
 * freshly set-up activity and a default ad request configuration. The last test calls AdManager's
 * consent check directly to count how often it answers.
 */
package com.talritia;

import static com.talritia.FullActivityTest.script;
import static com.talritia.FullActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private FullActivity activity;

    @Before
    public void launch() {
        // A default configuration clears any child-directed tag that an earlier test in this
        // process set; the last two tests read that tag.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        activity = Robolectric.buildActivity(FullActivity.class).setup().get();
    }

    @Test
    public void rewardedAdLoadsAndPaysItsReward() {
        // This only queues the request; nothing loads until a tick runs it.
        FullActivity.requestOffers();
        tick();
        FullActivity.showOffers();
        tick();
        // The load reports 1 on the first tick, and the reward callback follows on the second.
        assertEquals(Arrays.asList("cc.AdsHandler.rewardedVideoMsg( 1 );", "cc.AdsHandler.rewardedVideoEarnedCallBack();"), script());
    }

    @Test
    public void interstitialLoadsAndReportsClose() {
        FullActivity.requestInterstitial();
        tick();
        FullActivity.showInterstitial();
        tick();
        assertEquals(Arrays.asList("cc.AdsHandler.interstitialMsg( 1 );", "cc.AdsHandler.closeInterstitialCallBack();"), script());
    }

    @Test
    public void failedLoadsReportZero() {
        // With no active network both ad loads fail, and each failure reports 0 instead of 1.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FullActivity.requestOffers();
        FullActivity.requestInterstitial();
        // Two requests are queued, and a tick runs one, so two ticks are needed.
        tick();
        tick();
        assertEquals(Arrays.asList("cc.AdsHandler.rewardedVideoMsg( 0 );", "cc.AdsHandler.interstitialMsg( 0 );"), script());
    }

    @Test
    public void consentAskedTwiceStartsAdsOnceAndRequestsBothAds() {
        FullActivity.consentGDPR();
        FullActivity.consentGDPR();
        shadowOf(Looper.getMainLooper()).idle();
        // ads started once queue two requests, so a show queued now runs on the third tick
        FullActivity.showOffers();
        tick();
        tick();
        tick();
        assertEquals(Arrays.asList("cc.AdsHandler.rewardedVideoMsg( 1 );", "cc.AdsHandler.interstitialMsg( 1 );",
            "cc.AdsHandler.rewardedVideoEarnedCallBack();"), script());
        // Asking for GDPR consent leaves ad requests tagged as child-directed.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    @Test
    public void adultInitStartsAdsOnceUntaggedAndAnswersOnce() {
        AtomicInteger answers = new AtomicInteger();
        AdManager ads = new AdManager();
        ads.initWithConsentCheck(activity, false, true, answers::incrementAndGet);
        ads.initWithConsentCheck(activity, false, true, answers::incrementAndGet);
        // The second call does not answer again, so the callback has run once.
        assertEquals(1, answers.get());
        // -1 is the unspecified child-directed tag: this path leaves the tag unset.
        assertEquals(-1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }
}
