package com.google.android.gms.ads;

/**
 * Part of the Google Mobile Ads stand-in: why an ad did not load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
