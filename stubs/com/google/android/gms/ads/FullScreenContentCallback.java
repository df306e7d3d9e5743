package com.google.android.gms.ads;

/**
 * Part of the Google Mobile Ads stand-in: what a full-screen ad reports while it shows.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
