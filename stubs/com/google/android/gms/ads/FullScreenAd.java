package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Part of the Google Mobile Ads stand-in: what its interstitial and rewarded ads share. A load
 * answers from its input on the main looper; an ad shows once.
 */
public abstract class FullScreenAd {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private FullScreenContentCallback callback;
    private boolean shown;

    protected static void answerLoad(Context context, String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String error = null;
        if (!AD_UNIT_ID.matcher(adUnitId).matches()) {
            error = "not an ad unit id: " + adUnitId;
        } else if (network == null || !network.isConnected()) {
            error = "no network";
        }
        String message = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message == null) {
                onLoaded.run();
            } else {
                onFailed.accept(new LoadAdError(message));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the Google Mobile Ads SDK, where dismissal comes when the user closes the ad, this
     * stub reports shown, reward and dismissed at once within the call.
     */
    protected void showOnce(Runnable reward) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError("the ad was shown already"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        reward.run();
        callback.onAdDismissedFullScreenContent();
    }
}
