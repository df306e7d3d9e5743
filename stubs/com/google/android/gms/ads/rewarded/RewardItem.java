package com.google.android.gms.ads.rewarded;

/**
 * Part of the Google Mobile Ads stand-in: the reward that a rewarded ad pays.
 */
public class RewardItem {
}
