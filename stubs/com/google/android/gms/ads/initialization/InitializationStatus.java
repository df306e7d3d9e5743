package com.google.android.gms.ads.initialization;

/**
 * Part of the Google Mobile Ads stand-in: the outcome of initialization, which holds nothing here.
 */
public class InitializationStatus {
}
