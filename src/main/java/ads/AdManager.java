/*
 * Manages interstitial and rewarded ads from the Google Mobile Ads SDK. Setup runs through
 * initWithConsent or initWithConsentCheck, then an optional consent form when isChild is true,
 * then afterConsent. Through the started flag, afterConsent applies the request configuration and
 * starts SDK initialization at most once per instance. Each ad type follows request, then show:
 * requestInterstitial or requestRewarded loads an ad into a cached field. showInterstitial or
 * showRewarded displays it only if that field is non-null, and clears it once shown or dismissed
 * so a later request loads a fresh one. Results are reported through optional listeners, any of
 * which may be null.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import consent.ConsentCallback;
import consent.ConsentHelper;

import res.AdUnitIds;

import listeners.AdListener;
import listeners.RewardedAdListener;

public class AdManager {
    /**
     * Gates every console trace in this class; it is private and only read here, so traces stay
     * off.
     */
    private static boolean debugLogs = false;
    /**
     * Set to true by the first startAdsOnce call; it is atomic, so even calls arriving on
     * different threads let only one caller through.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds a loaded interstitial between requestInterstitial and showInterstitial; null means
     * none is ready, and it is cleared when the ad starts showing or fails to load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds a loaded rewarded ad until it is dismissed; while it is non-null, requestRewarded does
     * nothing.
     */
    private RewardedAd rewardedAd;

    /**
     * The status is ignored, and no load waits for it.
     */
    private static void onInitializationStatus(InitializationStatus initializationStatus) {
        // This callback will be invoked if the initialization is complete, or has failed
    }

    private static void initializeMobileAds(Activity activity) {
        // initialize returns before initialization completes, so the trace below marks the call
        // rather than its completion.
        MobileAds.initialize(activity, AdManager::onInitializationStatus);
        if (debugLogs)
            System.out.println("AZA onInitializationComplete");
    }

    /**
     * A plain request with no extras; any child tags come only from the global request
     * configuration set in initializeAds.
     */
    private AdRequest createAdRequest() {
        if (debugLogs) {
            System.out.println("AZA getAdRequest");
        }
        return new AdRequest.Builder().build();
    }

    /**
     * Example: the first caller sees getAndSet return false, sets the flag, initializes and
     * returns true; every later caller sees true and returns false without touching the SDK. The
     * result tells afterConsent whether to notify its callback.
     */
    private boolean startAdsOnce(Activity activity, boolean isChild) {
        if (started.getAndSet(true)) return false;

        initializeAds(activity, isChild);
        return true;
    }

    public void initWithConsent(Activity activity, boolean isChild, ConsentCallback consentCallback) {
        initWithConsentCheck(activity, isChild, false, consentCallback);
    }

    /**
     * Only child-directed setups pass through the consent form first; otherwise ads start at once.
     */
    public void initWithConsentCheck(Activity activity, boolean isChild, boolean checkConsent, ConsentCallback consentCallback) {
        if (isChild) {
            // ConsentHelper can invoke this callback twice, once immediately when ads are already
            // allowed and again after the form closes; startAdsOnce absorbs the second call.
            new ConsentHelper().requestConsent(activity, () -> afterConsent(activity, isChild, consentCallback));
        } else {
            afterConsent(activity, isChild, consentCallback);
        }
    }

    private void afterConsent(Activity activity, boolean isChild, ConsentCallback consentCallback) {
        if (debugLogs)
            System.out.println("AZA check consent");

        // The consent callback fires only for the call that actually started ads, so a repeat call
        // does not notify it again.
        if (startAdsOnce(activity, isChild)) {
            if (consentCallback != null) {
                if (debugLogs)
                    System.out.println("AZA consent accepted, caching");
                consentCallback.onConsentResult();
            }
        }
    }

    private void initializeAds(Activity activity, boolean isChild) {
        // Starts from the current global configuration so settings already there are kept, then
        // adds the child tags on top; when isChild is false, the configuration is re-applied
        // unchanged.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        if (isChild) {
            builder
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG);
        }

        // Applied before initialization starts so that requests made afterwards carry these tags.
        MobileAds.setRequestConfiguration(builder.build());
        // Initialization runs on a new background thread so the caller does not wait for it.
        new Thread(() -> initializeMobileAds(activity)).start();
    }

    public void requestInterstitial(Activity activity, AdListener adListener) {
        if (debugLogs)
            System.out.println("AZA requestInterstitial1");

        // A null activity or an already cached ad makes this a no-op, and adListener is not called
        // in either case.
        if (activity != null) {
            if (interstitialAd == null) {
                if (debugLogs)
                    System.out.println("AZA interstitial: " + activity.getResources().getString(AdUnitIds.interstitialId));
                // A resource whose text is the literal "null" marks the ad unit as not configured,
                // so no load is attempted and the listener is not notified.
                if (activity.getResources()
                    .getString(AdUnitIds.interstitialId)
                    .equals("null")
                ) {
                    return;
                }
                InterstitialAd.load(
                    activity,
                    activity
                        .getResources()
                        .getString(AdUnitIds.interstitialId),
                    createAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Stored on the outer instance for showInterstitial; until it is
                            // shown, further requests skip loading.
                            AdManager.this.interstitialAd = ad;

                            if (debugLogs) System.out.println("AZA onAdLoaded");

                            if (adListener != null)
                                adListener.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Cleared so that a later requestInterstitial tries again.
                            interstitialAd = null;

                            if (debugLogs) System.out.println("AZA onAdFailedToLoad " + loadAdError.getMessage());

                            if (adListener != null)
                                adListener.onAdFailedToLoad();
                        }
                    }
                );
                if (debugLogs)
                    System.out.println("AZA requestInterstitial2");
            }
        }
    }

    public void requestRewarded(Activity activity, AdListener adListener) {
        if (debugLogs)
            System.out.println("AZA requestOffers1");

        if (activity != null) {
            // Same rules as requestInterstitial: nothing happens with a null activity or while a
            // rewarded ad is cached. That includes an ad currently on screen, since rewardedAd is
            // cleared only on dismissal.
            if (rewardedAd == null) {
                if (debugLogs)
                    System.out.println("AZA offer: " + activity.getResources().getString(AdUnitIds.rewardedId));
                if (activity.getResources()
                    .getString(AdUnitIds.rewardedId)
                    .equals("null")
                ) {
                    return;
                }
                RewardedAd.load(
                    activity,
                    activity
                        .getResources()
                        .getString(AdUnitIds.rewardedId),
                    createAdRequest(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            AdManager.this.rewardedAd = ad;

                            if (debugLogs) System.out.println("AZA onRewardedAdLoaded");

                            if (adListener != null)
                                adListener.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;

                            if (debugLogs) System.out.println("AZA onRewardedAdFailedToLoad " + loadAdError.getMessage());

                            if (adListener != null)
                                adListener.onAdFailedToLoad();
                        }
                    }
                );
                if (debugLogs)
                    System.out.println("AZA requestOffers2");
            }
        }
    }

    public void showInterstitial(Activity activity, RewardedAdListener rewardedAdListener) {
        if (debugLogs)
            System.out.println("AZA showInterstitial1");

        if (activity != null) {
            // Without a loaded ad nothing happens and rewardedAdListener gets no call, so callers
            // must request first and wait for onAdLoaded.
            if (interstitialAd != null) {
                // The callback is attached before show so that every full-screen event of this
                // display reaches rewardedAdListener.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (debugLogs)
                            System.out.println("AZA onAdDismissedFullScreenContent");

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdDismissed();
                    }

                    // A failed show leaves interstitialAd set, so the same ad can be shown again
                    // without a new request.
                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        if (debugLogs)
                            System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdFailedToShow();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad is on screen, which lets requestInterstitial
                        // load the next one while this one is still displayed.
                        interstitialAd = null;

                        if (debugLogs)
                            System.out.println("AZA onAdShowedFullScreenContent");

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdShowed();
                    }
                });
                interstitialAd.show(activity);
                if (debugLogs)
                    System.out.println("AZA showInterstitial2");
            }
        }
    }

    public void showRewarded(Activity activity, RewardedAdListener rewardedAdListener) {
        if (debugLogs)
            System.out.println("AZA showRewarded1");

        if (activity != null) {
            if (rewardedAd != null) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (debugLogs)
                            System.out.println("AZA onAdDismissedFullScreenContent");

                        // Cleared on dismissal rather than on showing, unlike the interstitial, so
                        // a rewarded ad counts as in use until the user closes it.
                        AdManager.this.rewardedAd = null;

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdDismissed();
                    }

                    // As with the interstitial, a failed show keeps rewardedAd for another
                    // attempt.
                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        if (debugLogs)
                            System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdFailedToShow();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (debugLogs)
                            System.out.println("AZA onAdShowedFullScreenContent");

                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdShowed();
                    }
                });
                // The reward arrives through this separate callback, independent of the
                // full-screen callback above.
                rewardedAd.show(activity, (reward) -> onUserEarnedReward(rewardedAdListener, reward));
                if (debugLogs)
                    System.out.println("AZA showRewarded2");
            }
        }
    }

    /**
     * The RewardItem is not inspected; every earned reward is reported as a bare onRewarded.
     */
    private static void onUserEarnedReward(RewardedAdListener rewardedAdListener, RewardItem item) {
        if (debugLogs)
            System.out.println("AZA onUserEarnedReward");

        if (rewardedAdListener != null)
            rewardedAdListener.onRewarded();
    }
}
