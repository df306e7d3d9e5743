package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

import java.util.function.Consumer;

/**
 * Part of the Google Mobile Ads stand-in: a rewarded ad, which pays its reward while it shows.
 */
public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(context, adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, Consumer<RewardItem> onUserEarnedReward) {
        showOnce(() -> onUserEarnedReward.accept(new RewardItem()));
    }
}
