/*
 * Bridges a Cocos2d-x game to Android ads, billing, sharing and stored settings. onCreate stores
 * the activity in the static main, so the static methods called from game code can reach it. It
 * also creates the AdManager and starts billing. Ad and purchase work is posted to the handler or
 * run on the UI thread, and every listener result goes back to the game on the GL thread through
 * the native methods. Lifecycle events are forwarded to ServiceHelper, and two values persist in
 * the "SAVE" preferences.
 */
package com.talritia.scooby.google;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import ads.AdManager;
import billing.BillingManager;
import listeners.AdListener;
import listeners.PurchaseListener;
import listeners.RewardedAdListener;
import services.ServiceHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FullActivity extends Cocos2dxActivity {
    private static boolean DEBUG = true;

    /**
     * Set in onCreate. Static entry points reach the activity through it, and listener callbacks
     * check it for null both before posting and inside the GL-thread task, because they can fire
     * long after the request.
     */
    static FullActivity main;
    static Handler handler = new Handler();

    static AppActivity child = null;
    static boolean fromInventory = false;
    /**
     * RATE_IT and TIME mirror the "RATE_IT" and "TIME" keys of the "SAVE" preferences, and load()
     * defaults them to true and 9 when the keys are absent.
     */
    boolean RATE_IT = true;
    int TIME = 9;

    public static long timer;

    /**
     * Set by onRewarded during a rewarded show and read in onAdDismissed to choose between
     * reporting 1 and 0.
     */
    private boolean rewarded = false;

    private AdManager adsHandler = null;
    private ServiceHelper serviceHelperActivity = new ServiceHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initPurchase, which returns at once while main is null.
        main = this;
        if (serviceHelperActivity != null)
            serviceHelperActivity.attach(this);

        adsHandler = new AdManager();
        adsHandler.initWithConsent(this, false, null);

        initPurchase();

        // Load, decrement, save: on a fresh install TIME loads as 9, becomes 8 and is committed,
        // so each onCreate lowers the stored value by one (9, 8, 7, ...). No lower bound is
        // applied here.
        load();
        TIME--;
        save();

    }

    @Override
    protected void onStart() {
        // ServiceHelper is notified before the superclass in onStart, onStop and onDestroy alike.
        if (serviceHelperActivity != null)
            serviceHelperActivity.onStart(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (serviceHelperActivity != null)
            serviceHelperActivity.onStop(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (serviceHelperActivity != null)
            serviceHelperActivity.onDestroy(this);

        super.onDestroy();
    }

    void sendFlurry(final String screenName) {

    }

    public boolean CheckRate() {

        return false;

    }

    /**
     * Opens a fixed market details URI with ACTION_VIEW. Any Throwable, such as no app handling
     * the scheme or main still being null, is swallowed, so the game call returns quietly.
     */
    static void showMoreAppsChart() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.talritia.masters.google"));
            main.startActivity(i);
        } catch (Throwable tx) {

        }
    }

    public boolean getSDKBOX() {
        return false;
    }

    public void save() {
        // Writes both fields with commit(), which writes synchronously, then reloads them so the
        // fields hold exactly what was stored.
        SharedPreferences settings = this.getSharedPreferences("SAVE", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("RATE_IT", RATE_IT);
        editor.putInt("TIME", TIME);
        editor.commit();
        load();
    }

    void load() {
        SharedPreferences settings = this.getSharedPreferences("SAVE", MODE_PRIVATE);
        RATE_IT = settings.getBoolean("RATE_IT", true);
        TIME = settings.getInt("TIME", 9);
    }

    /**
     * Starts the purchase of one fixed product id on the UI thread and does nothing if the
     * activity does not exist yet. The game hears the outcome as inappCallback on the GL thread:
     * true after a non-consumable purchase or after a consumption, false on cancel or error.
     */
    public static void SendToMarket(AppActivity child) {
        if (FullActivity.main == null)
            return;

        main.runOnUiThread(() -> BillingManager.getInstance().startPurchase(main, "com.talritia.scooby.revive", new PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                // StoreConfig decides whether the product is consumable. Consumables skip this
                // branch and are reported from onConsumed instead.
                StoreConfig config = new StoreConfig();
                // Consumable items are not reported here. They report from onConsumed, so
                // each purchase yields a single true.
                if (!config.isConsumable(purchase)) {
                    if (FullActivity.main != null) {
                        // main is checked again inside the task because it runs later on the GL
                        // thread.
                        main.runOnGLThread(() -> {
                            if (FullActivity.main != null) {
                                FullActivity.main.inappCallback(true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onConsumed(Purchase purchase) {
                if (DEBUG) System.out.println("AZA onConsumeCompleted ");
                if (DEBUG) System.out.println("AZA onConsumeCompleted1 " + purchase.c().get(0));
                if (FullActivity.main != null) {
                    main.runOnGLThread(() -> {
                        if (FullActivity.main != null) {
                            FullActivity.main.inappCallback(true);
                        }
                    });
                }
            }

            @Override
            public void onCanceled() {
                // A user cancel and a billing error both report false, so the game cannot tell
                // them apart.
                if (FullActivity.main != null) {
                    main.runOnGLThread(() -> {
                        if (FullActivity.main != null) {
                            FullActivity.main.inappCallback(false);
                        }
                    });
                }
            }

            @Override
            public void onError(BillingResult billingResult) {
                if (FullActivity.main != null) {
                    main.runOnGLThread(() -> {
                        if (FullActivity.main != null) {
                            FullActivity.main.inappCallback(false);
                        }
                    });
                }
            }
        }));
    }

    /**
     * Starts billing only when BillingManager is not connected. It registers a ready callback
     * first and then calls prepareBilling with a new StoreConfig. A call while already connected
     * does nothing.
     */
    public static void initPurchase() {
        if (FullActivity.main == null)
            return;

        main.runOnUiThread(() -> {
            if (!BillingManager.getInstance().isConnected()) {
                //define your callback and onBillingReady will be invoked, when iap is ready for use
                BillingManager.getInstance().setCallback(() -> {
                    if (FullActivity.main == null) {
                    }
                });

                BillingManager.getInstance().prepareBilling(FullActivity.main, new StoreConfig());
            }
        });
    }

    static void consentGDPR() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    void ShareGeneric(final int text) {
        // Resolves the string resource id and delegates to the String overload.
        String s = getResources().getString(text);
        ShareGeneric(s);
    }

    void ShareGeneric(final String text) {
        // Sends plain text through a chooser titled "Share", with the app name as the subject.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(shareIntent, "Share"));

    }

    /**
     * Static form for game code: builds the same share sheet, with the trythis string as text,
     * through main.
     */
    static void ShareGeneric() {
        String text = main.getResources().getString(R.string.trythis);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, main.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        main.startActivity(Intent.createChooser(shareIntent, "Share"));

    }

    static void sendFlurryParams(String event, Map params) {
    }

    static void sendTimerFlurry(String time, String value) {


        Map<String, String> params = new HashMap<>();

        // Value is seconds, bucketed by whole minutes with integer division: "150" gives 2 minutes
        // and "LESS THAN 3 MIN", while "119" gives 1 and "LESS THAN 2 MIN". A non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        long minutes = Long.parseLong(value) / 60;
        String bucket = "";
        if (minutes < 2)
            bucket = "LESS THAN 2 MIN";
        else if (minutes < 3)
            bucket = "LESS THAN 3 MIN";
        else if (minutes < 5)
            bucket = "LESS THAN 5 MIN";
        else bucket = "MORE THAN 5 MIN";

        params.put(bucket, value);

    }

    /**
     * Implemented in the native game library. The ad and billing listeners call these only from
     * runOnGLThread tasks.
     */
    public native void watchedVideo(int arg);

    public native void videoMsg(int arg);

    public native void videoMsgChart(int arg);

    public native void interstitialMsg(int arg);

    public native void interstitialMsgChart(int arg);

    public native void closeInterstitialCallBack();

    public native void inappCallback(boolean arg);

    public native void rewardedVideoCallBack(int arg);

    /**
     * Requests a rewarded ad on the handler and reports videoMsg(1) when it loads or videoMsg(0)
     * when it fails.
     */
    static void requestOffers() {
        handler.post(() -> {
            if (FullActivity.main.adsHandler != null) {

                FullActivity.main.adsHandler.requestRewarded(FullActivity.main, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    FullActivity.main.videoMsg(1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    FullActivity.main.videoMsg(0);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a rewarded ad. On dismissal the game gets rewardedVideoCallBack(1) if onRewarded fired
     * during this show, otherwise 0. A failed show reports 0 directly.
     */
    static void showOffers() {
        handler.post(() -> {
            if (FullActivity.main.adsHandler != null) {
                // Cleared before each show, so a reward earned in an earlier show cannot count for
                // this one.
                FullActivity.main.rewarded = false;
                FullActivity.main.adsHandler.showRewarded(FullActivity.main, new RewardedAdListener() {
                    @Override
                    public void onAdShowed() {
                    }

                    @Override
                    public void onAdFailedToShow() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                // video play failed!
                                if (FullActivity.main != null) {
                                    FullActivity.main.rewardedVideoCallBack(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    // 1 == video completed
                                    FullActivity.main.rewardedVideoCallBack(FullActivity.main.rewarded ? 1 : 0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRewarded() {
                        if (FullActivity.main != null) {
                            // Only records the reward. The report to the game waits for
                            // onAdDismissed.
                            main.rewarded = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests an interstitial and reports interstitialMsg(1) on load or interstitialMsg(0) on
     * failure.
     */
    static void requestInterstitial() {
        handler.post(() -> {
            if (FullActivity.main.adsHandler != null) {

                FullActivity.main.adsHandler.requestInterstitial(FullActivity.main, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        //load interstitial success.
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    FullActivity.main.interstitialMsg(1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    FullActivity.main.interstitialMsg(0);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows an interstitial. Only dismissal reaches the game, through closeInterstitialCallBack. A
     * failed show leaves the game without any callback.
     */
    public static void showInterstitial() {
        handler.post(() -> {
            if (FullActivity.main.adsHandler != null) {

                FullActivity.main.adsHandler.showInterstitial(FullActivity.main, new RewardedAdListener() {
                    @Override
                    public void onAdShowed() {

                    }

                    @Override
                    public void onAdDismissed() {
                        if (FullActivity.main != null) {
                            main.runOnGLThread(() -> {
                                if (FullActivity.main != null) {
                                    FullActivity.main.closeInterstitialCallBack();
                                }

                            });
                        }
                    }

                    @Override
                    public void onAdFailedToShow() {

                    }

                    @Override
                    public void onRewarded() {

                    }
                });
            }
        });
    }

    static void openUrl(String s) {
        // Uri.parse accepts the string as given. Unlike showMoreAppsChart, no exception from
        // startActivity is caught here.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        main.startActivity(browserIntent);
    }
}
