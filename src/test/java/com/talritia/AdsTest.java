package com.talritia;

import static com.talritia.FullActivityTest.script;
import static com.talritia.FullActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(FullActivity.class).setup();
    }

    @Test
    public void rewardedAdLoadsAndPaysItsReward() {
        FullActivity.requestOffers();
        tick();
        FullActivity.showOffers();
        tick();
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
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FullActivity.requestOffers();
        FullActivity.requestInterstitial();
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
    }
}
