/*
 * Bridges the game script to Android ads, billing, sharing, links, events and reviews. Static
 * entry points called by the game add a QueuedRequest with a type code and an optional value or
 * extra to a shared static queue. While the activity is started, the update task takes one request
 * every 100 ms on the UI thread and dispatches it by type to an instance method. Results go back
 * to the script through CocosHelper.runOnGameThread and CocosJavascriptJavaBridge.evalString calls
 * into cc.AdsHandler or cc.WrapperX. consentGDPR and checkSave act at once instead of queueing,
 * and like inviteThreadSafe they do nothing until onCreate has set main.
 */
package com.talritia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.talritia.scooby.google.NotifyBroadCast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.AdManager;

import consent.ConsentCallback;

import billing.BillingManager;

import listeners.AdListener;
import listeners.PurchaseListener;
import listeners.RewardedAdListener;

import requests.QueuedRequest;

import resources.StringResources;

import services.ServiceHelper;

public class FullActivity extends GameActivityBase {

	/**
	 * Static handle to the running instance, assigned in onCreate; the static entry points that
	 * act at once read it, and return early while it is null.
	 */
	private static FullActivity main = null;
	/**
	 * Only onRewarded sets this flag, and onAdDismissed of the same rewarded ad reads it. It is reset
	 * before each show so an earlier reward cannot carry over.
	 */
	private boolean hasBeenRewarded = false;
	/**
	 * Created in onCreate; every ad path copies it to a local and checks it for null before use.
	 */
	private AdManager adsHandler = null;
	/**
	 * Receives the lifecycle calls forwarded from onCreate, onStart, onStop and onDestroy.
	 */
	private ServiceHelper serviceHelperActivity=new ServiceHelper();

	/**
	 * Only gates console prints in the billing callbacks.
	 */
	public static boolean DEBUG = false;

	// Requests from the game, handled one at a time by the update task
	private static CopyOnWriteArrayList<QueuedRequest> queue = new CopyOnWriteArrayList<QueuedRequest>();

	/**
	 * Sets main before anything else so that static calls and queued work can reach this instance.
	 * The update task is not posted here but in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;

		if( serviceHelperActivity  != null ) {
			serviceHelperActivity.attach(this);
			serviceHelperActivity.initialize(this, "scooby");
			serviceHelperActivity.registerReceiver(this, NotifyBroadCast.class);
		}

		this.adsHandler = new AdManager();

		// Keep the screen on while the game is visible
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	/**
	 * Helper teardown and closing the billing connection both happen before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		if( serviceHelperActivity  != null ) {
			serviceHelperActivity.onDestroy(this);
		}

		BillingManager.getInstance().endConnection();
		super.onDestroy();
	}
	
	/**
	 * The update task is removed before it is posted, so a second onStart cannot start a second
	 * 100 ms loop alongside the first one.
	 */
	@Override
	protected void onStart(){
		if( serviceHelperActivity  != null ) {
			serviceHelperActivity.onStart(this);
		}
		
	    super.onStart();                              
	    //Store the task to re-queue itself
	    uiHandler.removeCallbacks(update);
		uiHandler.postDelayed(update, 100);
	}
	
	@Override
	protected void onStop(){
		if( serviceHelperActivity!= null ) {
			serviceHelperActivity.onStop(this);
		}
		// The update task stops with the activity; onStart posts it again.
		uiHandler.removeCallbacks(update);
		
		super.onStop();
	}
	
	/**
	 * Built with the no-argument constructor during activity construction, so it uses the main
	 * thread's looper and update runs on the UI thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Handles at most one request per tick, so three requests queued together finish over about
	 * 300 ms. Codes: 0 load rewarded, 1 show rewarded, 2 load interstitial, 3 show interstitial, 4
	 * start billing, 5 purchase value, 6 log event value with extra, 7 open URL value, 8 share
	 * value, 9 review.
	 */
	public Runnable update = new Runnable() {
		public void run() {
			if(!queue.isEmpty()){
				// remove(0) takes the oldest entry, so requests run in the order they were added.
				// The copy-on-write list lets the game thread add entries while this task reads
				// without a lock.
				QueuedRequest req = queue.remove(0);
				switch(req.type){
					case 0:
						requestOffersThreadSafe();
						break;
					case 1:
						showOffersThreadSafe();
						break;
					case 2:
						requestInterstitialThreadSafe();
						break;
					case 3:
						showInterstitialThreadSafe();
						break;
					case 4:
						initPurchaseThreadSafe();
						break;
					case 5:
						startPurchaseThreadSafe(req.value);
						break;
					case 6:
						sendFlurryThreadSafe(req.value, req.extra);
						break;		
					case 7:
						openUrlThreadSafe(req.value);
						break;
					case 8:
						inviteThreadSafe(req.value);
						break;
					case 9:
						reviewThreadSafe();
						break;				
					// Requests with an unknown type are discarded without any reply.
					default:
				}
			}
			// Reposted on every tick while started, including ticks with nothing queued.
			uiHandler.postDelayed(update, 100);
		}
	};

	// Common Game Methods
	public static void gotoInvite(String text) {

		// Runs on the game's calling thread; it only enqueues type 8, and the share chooser opens
		// on a later tick.
		QueuedRequest req = new QueuedRequest();
		req.type = 8;
		req.value = text;
		queue.add(req);
	}
	
	/**
	 * Sends the text as plain-text ACTION_SEND with the app name as subject, wrapped in a chooser
	 * titled "Share".
	 */
	private void inviteThreadSafe(final String text) {
		if( main == null ) return;
		
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent sendIntent = new Intent();
	    		sendIntent.setAction(Intent.ACTION_SEND);
	    		sendIntent.setType("text/plain");
	    		sendIntent.putExtra(Intent.EXTRA_SUBJECT, main.getResources().getString(StringResources.appName));
	    		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
	    		main.startActivity(Intent.createChooser(sendIntent, "Share"));
			}
		});
	}

	public static void openUrl(String url) {

		// Type 7; the URL is checked only when the request is handled.
		QueuedRequest req = new QueuedRequest();
		req.type = 7;
		req.value = url;
		queue.add(req);
	}
	
	/**
	 * Opens only values that begin with "market" or "http", which also covers "https". A value
	 * such as "mailto:x" is ignored, and any exception from startActivity is swallowed.
	 */
	private void openUrlThreadSafe(final String url ) {
		if( url == null || url.isEmpty() ) return;
		
		try {
			if( url.startsWith("market") || url.startsWith("http") ) {
				Intent newIntent = new Intent(Intent.ACTION_VIEW);
				newIntent.setData(Uri.parse(url));
				startActivity(newIntent);
			}
		} catch (Throwable ignore) {}
	}

	public static void sendFlurry(String event, String atts) {

		// Type 6 carries the event name in value and its attributes in extra; both go unchanged to
		// logEvent.
		QueuedRequest req = new QueuedRequest();
		req.type = 6;
		req.value = event;
		req.extra = atts;
		queue.add(req);
	}
	
	private void sendFlurryThreadSafe(String event, String atts) {
		if( serviceHelperActivity != null ) {
			serviceHelperActivity.logEvent(event, atts);
		}
	}

	public static void sendScore(String leaderboardID, String score) {}

	public static void showOffers() {

		// Type 1; the reward outcome comes back to the game only after the ad is dismissed.
		QueuedRequest req = new QueuedRequest();
		req.type = 1;
		queue.add(req);
	}
	
	/**
	 * Shows a rewarded ad and reports earned or closed on dismissal; a failure to show sends
	 * nothing back to the game.
	 */
	private void showOffersThreadSafe() {

		// Cleared before showing so that only this ad's onRewarded can mark a reward.
		hasBeenRewarded = false;
		
		// The field is read once into a local, so the null check and the call use the same
		// reference.
		AdManager ads = this.adsHandler;
		if( ads != null ){
			//Track when user has rewarded, if ad closed give reward otherwise do not
			ads.showRewarded(this, new RewardedAdListener() {
				@Override
				public void onAdShowed() {}
				@Override
				public void onAdFailedToShow() {}
				@Override
				public void onRewarded() {
					hasBeenRewarded = true;
				}
				@Override
				public void onAdDismissed() {
					
					// Reports an earned reward when onRewarded fired before close, otherwise reports
					// only the close. Clearing the flag here means a later close without earning
					// is reported only as closed.
					if( hasBeenRewarded ) {
						CocosHelper.runOnGameThread(new Runnable() {
							@Override 
							public void run() {
								sendRewardEarned();
							}
						});
						hasBeenRewarded = false;
					} else {
						CocosHelper.runOnGameThread(new Runnable() {
							@Override 
							public void run() {
								sendRewardClosed();
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Runs on the game thread because it is posted there by onAdDismissed.
	 */
	private static void sendRewardEarned() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.rewardedVideoEarnedCallBack();");
	}
	private static void sendRewardClosed() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.rewardedVideoClosedCallBack();");
	}

	public static void requestOffers() {

		// Type 0; consentGDPR also enqueues this after consent resolves.
		QueuedRequest req = new QueuedRequest();
		req.type = 0;
		queue.add(req);
	}
	
	/**
	 * Loads a rewarded ad and reports rewardedVideoMsg(1) on load or rewardedVideoMsg(0) on
	 * failure, always from the game thread.
	 */
	private void requestOffersThreadSafe() {

		AdManager ads = this.adsHandler;
		if( ads != null ){
			ads.requestRewarded(this, new AdListener() {
				@Override
				public void onAdLoaded() {
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendRewardedLoaded();
						}
					});
				}
				@Override
				public void onAdFailedToLoad() {
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendRewardedFailed();
						}
					});
				}
			});
		}
	}
	
	private static void sendRewardedLoaded() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.rewardedVideoMsg( 1 );");
	}
	private static void sendRewardedFailed() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.rewardedVideoMsg( 0 );");
	}

	public static void showInterstitial() {

		// Type 3; the game hears back only when the ad closes.
		QueuedRequest req = new QueuedRequest();
		req.type = 3;
		queue.add(req);
	}
	
	/**
	 * Only dismissal is reported, as closeInterstitialCallBack; a failure to show produces no
	 * callback.
	 */
	private void showInterstitialThreadSafe() {

		AdManager ads = this.adsHandler;
		if( ads != null ){
			ads.showInterstitial(this, new RewardedAdListener() {
				@Override
				public void onAdShowed() {}
				@Override
				public void onAdFailedToShow() {}
				@Override
				public void onRewarded() {}
				@Override
				public void onAdDismissed() {
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendInterstitialClosed();
						}
					});
				}
			});
		}
	}
	
	private static void sendInterstitialClosed() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.closeInterstitialCallBack();");
	}

	public static void requestInterstitial() {

		// Type 2; its result arrives as interstitialMsg.
		QueuedRequest req = new QueuedRequest();
		req.type = 2;
		queue.add(req);
	}
	
	/**
	 * Maps load success to interstitialMsg(1) and failure to interstitialMsg(0), mirroring the
	 * rewarded path.
	 */
	private void requestInterstitialThreadSafe() {

		AdManager ads = this.adsHandler;
		if( ads != null ){
			ads.requestInterstitial(this, new AdListener() {
				@Override
				public void onAdLoaded() {
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendInterstitialLoaded();
						}
					});
				}
				@Override
				public void onAdFailedToLoad() {
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendInterstitialFailed();
						}
					});
				}
			});
		}
	}
	
	private static void sendInterstitialLoaded() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.interstitialMsg( 1 );");
	}
	
	private static void sendInterstitialFailed() {
		CocosJavascriptJavaBridge.evalString("cc.AdsHandler.interstitialMsg( 0 );");
	}

	/**
	 * Runs on the caller's thread rather than through the queue. When consent resolves, a rewarded
	 * load is queued and then an interstitial load, so the rewarded load is handled on an earlier
	 * tick.
	 */
	public static void consentGDPR() {
		
		if( main == null ) return;
		
		AdManager ads = main.adsHandler;
		if( ads != null ){
			ads.initWithConsent(main, true, new ConsentCallback() { 
				@Override 
				public void onConsentResult() {
					requestOffers();
					requestInterstitial();
				} 
			});
		}		
	}

	public static void startPurchase(String productID) {

		// Type 5 with the product id in value.
		QueuedRequest req = new QueuedRequest();
		req.type = 5;
		req.value = productID;
		queue.add(req);
	}
	
	/**
	 * Maps billing outcomes to cc.WrapperX calls. onPurchased reports success only for products
	 * the catalog does not treat as consumable, while consumables report success from onConsumed.
	 * Error and cancel pass the requested productId back instead of reading the Purchase.
	 */
	private void startPurchaseThreadSafe(final String productId) {
		BillingManager.getInstance().startPurchase(this, productId, new PurchaseListener() {
			@Override
			public void onPurchased(Purchase purchase) {
				// A fresh catalog is built on every purchase callback just to classify this
				// purchase.
				final ProductCatalog manager=new ProductCatalog();
				if(!manager.isConsumable(purchase)){
					CocosHelper.runOnGameThread(new Runnable() {
						@Override 
						public void run() {
							sendPurchaseSuccess(purchase);
						}
					});
				}				
			}

			@Override
			public void onError(com.android.billingclient.api.BillingResult billingResult) {
				CocosHelper.runOnGameThread(new Runnable() {
					@Override 
					public void run() {
						sendFailure(productId);
					}
				});		
			}

			@Override
			public void onConsumed(Purchase purchase) {
				if(DEBUG) System.out.println("AZA "+"onConsumeCompleted ");
				if(DEBUG) System.out.println("AZA "+"onConsumeCompleted1 "+purchase.c().get(0));
				CocosHelper.runOnGameThread(new Runnable() {
					@Override 
					public void run() {
						sendConsumeSuccess(purchase);
					}
				});
			}

			@Override
			public void onCanceled() {
				CocosHelper.runOnGameThread(new Runnable() {
					@Override 
					public void run() {
						sendCanceled(productId);
					}
				});
			}			
	   });
		
	}
	
	/**
	 * Sends the same script call as sendPurchaseSuccess, so the game sees no difference between a
	 * consumed and a non-consumed success.
	 */
	private static void sendConsumeSuccess(Purchase purchase) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnSuccess( '" + purchase.c().get(0) + "' );");
	}
	
	private static void sendPurchaseSuccess(Purchase purchase) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnSuccess( '" + purchase.c().get(0) + "' );");
	}
	
	private static void sendFailure(String productId) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnFailure( '" + productId + "' );");
	}
	
	private static void sendCanceled(String productId) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnCanceled( '" + productId + "' );");
	}

	public static void initPurchase() {

		// Type 4; products are reported only once billing becomes ready.
		QueuedRequest req = new QueuedRequest();
		req.type = 4;
		queue.add(req);
	}
	/**
	 * Runs only while billing is disconnected, so a call made when already connected reports
	 * nothing. The callback is registered before prepareBilling, so it is in place when readiness
	 * is signalled.
	 */
	private void initPurchaseThreadSafe() {

		if(!BillingManager.getInstance().isConnected()){
			BillingManager.getInstance().setCallback(()-> {
				final List<ProductDetails> storeProducts = BillingManager.getInstance().getInappProducts();
				if(DEBUG) System.out.println("AZA "+"OnBillingReady1 "+storeProducts.size());
				if (storeProducts != null) {
					final ArrayList<String> productIDs = new ArrayList<String>();
					// Collect the details of every product as one line each
					for (int i = 0; i < storeProducts.size(); i++) {
						final ProductDetails storeProduct = storeProducts.get(i);
						if(DEBUG) System.out.println("AZA "+"OnBillingReady getProductId "+storeProduct.d());
						if(DEBUG) System.out.println("AZA "+"OnBillingReady getProductId "+ storeProduct.g());
						if(DEBUG) System.out.println("AZA "+"OnBillingReady getProductId "+storeProduct.a());
						if(DEBUG) System.out.println("AZA "+"OnBillingReady getProductId "+ storeProduct.c().a());
						if(DEBUG) System.out.println("AZA "+"OnBillingReady getProductId "+ storeProduct.c().b());
						// Joins the fields with ";", repeating the first field, then strips
						// newlines and trims; fields x, y, z, u, v give "x;x;y;z;u;v".
						productIDs.add((storeProduct.d() + ";" + storeProduct.d() + ";" + storeProduct.g() + ";" + storeProduct.a() + ";" + storeProduct.c().a() + ";" + storeProduct.c().b()).replace("\n","").trim());
					}
					if(DEBUG) System.out.println("AZA "+"OnBillingReady2 ");
					// An empty product list is reported as a request failure. A null list reports
					// nothing at all.
					if (productIDs.size() == 0) {
						if(DEBUG) System.out.println("AZA "+"OnBillingReady3 ");
						CocosHelper.runOnGameThread(new Runnable() {
							@Override
							public void run() {
								CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnProductRequestFailure();");
							}
						});

						return;
					}
					// Report the products to the game
					if(DEBUG) System.out.println("AZA "+"OnBillingReady4 ");
					// All products are sent in one game-thread task, with one success call per
					// product in store order.
					CocosHelper.runOnGameThread(new Runnable() {
						@Override
						public void run() {
							for (String id : productIDs) {
								if(DEBUG) System.out.println("AZA "+"OnBillingReady5 "+id);
								CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportInappOnProductRequestSuccess( '" + escapeJs(id) + "' );");
							}

						}
					});
				}
			});
			// The catalog passed here supplies the product ids that billing works with.
			BillingManager.getInstance().prepareBilling(main,new ProductCatalog());
		}
	}
	

	/**
	 * Copies every entry of "Cocos2dxPrefsFile" into the game once, guarded by the "saveConverted"
	 * flag. Values become text through + "", so Integer 5 becomes "5" and null becomes "null". The
	 * entries are snapshotted into a HashMap, so the game thread never reads preferences, and keys
	 * arrive in no set order.
	 */
	public static void checkSave() {
		
		Context context = main;
		if( context == null ) return;
		
		SharedPreferences scoobyPrefs = context.getSharedPreferences("Scooby", Context.MODE_PRIVATE);
		if( scoobyPrefs.getBoolean("saveConverted", false) ) return;
		
		SharedPreferences cocosPrefs = main.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		
		final Map<String, String> entries = new HashMap<String, String>();
		for( Map.Entry<String,?> entry : cocosPrefs.getAll().entrySet() ) {
			entries.put(entry.getKey(), entry.getValue() + "" );
		}
		
		CocosHelper.runOnGameThread(new Runnable() {
			@Override 
			public void run() {
				
				for( String key : entries.keySet() ) {
					CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportSaveItem('" + escapeJs(key) + "', '" + escapeJs(entries.get(key)) + "');");
				}
				
				CocosJavascriptJavaBridge.evalString("cc.WrapperX.supportSaveCompleted()");
			}
		});
		
		// The flag is written after the task is posted, so later calls return early even if the
		// preferences file was empty.
		scoobyPrefs.edit().putBoolean("saveConverted", true).apply();
	}

	// Escapes a value for use inside a single-quoted script string
	private static String escapeJs(String value) {
		if( value == null ) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private void reviewThreadSafe() {

		if( serviceHelperActivity != null ) {
			serviceHelperActivity.requestReview(this);
		}
	}

	/**
	 * Queues type 9, which the update tick hands to reviewThreadSafe.
	 */
	public static void checkRate(String title, String message, String positiveButton, String negativeButton, String ignoreText) {
		QueuedRequest req = new QueuedRequest();
		req.type = 9;
		queue.add(req);
	}
}
