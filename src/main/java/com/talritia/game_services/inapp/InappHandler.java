/*
 * Wraps the Google Play Billing client as one shared instance: prepareBilling connects, and on
 * success loads product details into the one-time and subscription lists and then queries owned
 * purchases. Purchase results arrive through onPurchasesUpdated, which passes each purchase to
 * handlePurchase. handlePurchase either consumes it, for one-time products the config marks
 * consumable, or reports it and acknowledges it. The config, the current OnPurchaseListener and
 * the cached lists are shared state written by asynchronous callbacks. startPurchase finds a
 * product only after its details have loaded, and owned consumables found at connection time are
 * consumed through forceConsume.
 */
package com.talritia.game_services.inapp;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talritia.game_services.listeners.OnBillingReady;
import com.talritia.game_services.listeners.OnPurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class InappHandler implements PurchasesUpdatedListener {
	/**
	 * Gates most diagnostic printing; off by default.
	 */
	public static boolean DEBUG = false;
	/**
	 * Filled by prepareInventory with one-time product details and empty until that query returns;
	 * isInapp also reads it to classify purchases.
	 */
	private List<ProductDetails> inappList = new ArrayList();
	private List<ProductDetails> subList = new ArrayList();
	private static InappHandler instance;
	/**
	 * Set only after setup succeeds and cleared on disconnect; while true, prepareBilling starts
	 * no new connection.
	 */
	private boolean connected = false;
	private BillingClient billingClient;
	/**
	 * Replaced by each startPurchase call; every later billing callback reports here, including
	 * consumes started by checkConsumable.
	 */
	private OnPurchaseListener purchaseListener;
	private InappConfig config;
	/**
	 * Written by retrievePurchase's asynchronous callbacks; null until the first query returns.
	 */
	private List<Purchase> purchaseSubList;
	private List<Purchase> purchaseInappList;
	private OnBillingReady onBillingReady;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static InappHandler getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new InappHandler();
		return instance;
	}

	/**
	 * The client is built once, with this object registered for purchase updates, while the config
	 * is replaced on every call.
	 */
	public void prepareBilling(final Context act, final InappConfig cfg) {
		if (DEBUG) System.out.println("AZA prepareBilling");
		config = cfg;
		if (billingClient == null) {
			// With pending purchases enabled, such purchases can reach handlePurchase in a
			// non-PURCHASED state, and it reports them as failures.
			billingClient = BillingClient.newBuilder(act).setListener(this).enablePendingPurchases().build();
		}

		if (!connected) {
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (DEBUG) System.out.println("AZA onBillingSetupFinished OK");
						connected = true;
						// Both calls are asynchronous, so the product details and the owned
						// purchases may arrive in either order.
						prepareInventory(cfg);
						retrievePurchase(act, cfg);
					} else {
						if (DEBUG) System.out.println("AZA onBillingSetupFinished FAILED");
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					if (DEBUG) System.out.println("AZA onBillingServiceDisconnected");
					// Reconnects with the same context and config, so a successful reconnect runs
					// setup and both queries again.
					connected = false;
					if (act != null && cfg != null) {
						prepareBilling(act, cfg);
					}
				}
			});
		}
	}

	public List<ProductDetails> getInappList() {
		return inappList;
	}

	public List<ProductDetails> getSubsList() {
		return subList;
	}

	/**
	 * True once the client object exists, even if the connection has not finished or no products
	 * have loaded.
	 */
	public boolean isStoreReady() {
		return billingClient != null;
	}
	
	public void setOnBillingReady(OnBillingReady onBillingReady) {
		this.onBillingReady = onBillingReady;
	}

	/**
	 * With no client yet, this defers to prepareBilling, whose successful setup calls this method
	 * again. Otherwise it issues two independent queries; subscription results only replace the
	 * cached list, while one-time results also trigger checkConsumable.
	 */
	public void retrievePurchase(Context context, InappConfig config) {
		if (billingClient == null) {
			prepareBilling(context, config);
			return;
		}

		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
				(billingResult, list) -> purchaseSubList = list
		);
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				(billingResult, list) -> {
					purchaseInappList = list;
					checkConsumable();
				}
		);
	}

	/**
	 * Consumes each owned one-time purchase the config marks consumable; nothing happens when the
	 * list or config is unset. Results report through forceConsume's listener as
	 * onPurchaseCompleted or onPurchaseFailed.
	 */
	private void checkConsumable() {
		if (purchaseInappList == null) {
			return;
		}
		for (Purchase purchase : purchaseInappList) {
			if (config == null) {
				continue;
			}

			if (config.isConsumable(purchase)) {
				forceConsume(purchase);
			}
		}
	}

	/**
	 * Starts a fresh query but returns the list from whatever query has already completed, so the
	 * value may be null or predate the new query.
	 */
	public List<Purchase> getSubPurchaseList(Context context, InappConfig config) {
		retrievePurchase(context, config);
		return purchaseSubList;
	}

	public List<Purchase> getPurchaseInappList(Context context, InappConfig config) {
		retrievePurchase(context, config);
		return purchaseInappList;
	}

	/**
	 * Each completed query clears and refills both lists, sorting details by product type and
	 * dropping other types, then fires onBillingReady.
	 */
	private void prepareInventory(InappConfig config) {
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(config.getProductList()).build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, productDetailsList) -> {
			inappList.clear();
			subList.clear();
			if (DEBUG) System.out.println("AZA queryProductDetailsAsync");
			for (ProductDetails details : productDetailsList) {
				if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
					subList.add(details);
				} else if (details.getProductType().equals(BillingClient.ProductType.INAPP)) {
					inappList.add(details);
				}
				if (DEBUG) {
					System.out.println("AZA queryProductDetailsAsync details " 
							+ details.getProductType() + " "
							+ details.getName() + " "
							+ details.getOneTimePurchaseOfferDetails().getFormattedPrice());
				}
			}
			if (onBillingReady != null) {
				onBillingReady.onBillingReady();
			}
		});
	}

	/**
	 * Searches one-time products first, then subscriptions, and launches the flow for the first
	 * match. If nothing matches, for example before prepareInventory has returned, no flow starts
	 * and the listener gets no callback, though it has still replaced the previous one.
	 */
	public void startPurchase(Activity activity, String productId, OnPurchaseListener listener) {
		purchaseListener = listener;
	
		if (DEBUG) System.out.println("AZA startPurchase " + productId);
		ProductDetails details = null;
		if (inappList != null) {
			for (ProductDetails det : inappList) {
				if (det.getProductId().equals(productId)) {
					details = det;
					break;
				}
			}
		}
		if (details == null && subList != null) {
			for (ProductDetails det : subList) {
				if (det.getProductId().equals(productId)) {
					details = det;
					break;
				}
			}
		}

		if (details != null) {
			if (DEBUG) System.out.println("AZA startPurchase " + productId + " found");
			ArrayList productDetailsParamsList = new ArrayList();
			productDetailsParamsList.add(
					BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(details)
						.build()
			);
			BillingFlowParams billingFlowParams =  BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();
			billingClient.launchBillingFlow(activity, billingFlowParams);
		}
	}

	/**
	 * Consumes by purchase token and reports onPurchaseCompleted on success or onPurchaseFailed
	 * with the result otherwise, whereas handlePurchase reports onConsumeCompleted.
	 */
	public void forceConsume(Purchase purchase) {
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
			.setPurchaseToken(purchase.getPurchaseToken())
			.build();

		ConsumeResponseListener listener = (billingResult, outToken) -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (purchaseListener != null) {
					purchaseListener.onPurchaseCompleted(purchase);
				}
			} else {
				if (purchaseListener != null) {
					purchaseListener.onPurchaseFailed(billingResult);
				}
			}
		};

		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * A PURCHASED consumable one-time product is consumed and its outcome reported when the
	 * consume finishes. Any other PURCHASED item is reported complete at once and acknowledged if
	 * needed. Other states, such as pending, report onPurchaseFailed with null.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			boolean consumed = false;
			if (isInapp(purchase)) {
				if (config != null) {
					if (config.isConsumable(purchase)) {
						if (DEBUG) System.out.println("AZA handlePurchase it's inapp and is consumable");
						ConsumeParams consumeParams = ConsumeParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();

						ConsumeResponseListener listener = (billingResult, outToken) -> {
							if (DEBUG) System.out.println("AZA consumeAsync");
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (DEBUG) System.out.println("AZA consumeAsync OK");
								if (purchaseListener != null) {
									purchaseListener.onConsumeCompleted(purchase);
								}
							} else {
								if (purchaseListener != null) {
									if (DEBUG) System.out.println("AZA consumeAsync FAILED");
									purchaseListener.onPurchaseFailed(billingResult);
								}
							}
						};

						billingClient.consumeAsync(consumeParams, listener);
						// Skips the acknowledge path below; under Play Billing, consuming a
						// purchase also acknowledges it.
						consumed = true;
					}
				}
			}
			if (!consumed) {
				if (purchaseListener != null) {
					// Completion is reported before the acknowledgement is sent, and the
					// acknowledge result is only logged.
					purchaseListener.onPurchaseCompleted(purchase);
				}
				if (!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams,
							billingResult -> {
								if (DEBUG) System.out.println(billingResult.getDebugMessage());
							}
					);
				}
			}
		} else {
			if (purchaseListener != null) {
				purchaseListener.onPurchaseFailed(null);
			}
		}
	}

	/**
	 * Only the purchase's first product id is compared against the loaded one-time details; while
	 * inappList is still empty every purchase returns false, so it takes the acknowledge path
	 * instead of being consumed.
	 */
	private boolean isInapp(Purchase purchase) {
		if (DEBUG) System.out.println("AZA isInapp " + purchase.getOrderId());
		if (purchase.getProducts().size() == 0) {
			return false;
		}

		for (ProductDetails details : inappList) {
			if (details.getProductId().equals(purchase.getProducts().get(0))) {
				System.out.println("AZA isInapp it' inapp");
				return true;
			}
		}

		return false;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		if (DEBUG) System.out.println("AZA onPurchasesUpdated ");
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& list != null) {
			if (DEBUG) System.out.println("AZA onPurchasesUpdated OK");
			for (Purchase purchase : list) {
				handlePurchase(purchase);
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			if (DEBUG) System.out.println("AZA onPurchasesUpdated CANCELED");
			if (purchaseListener != null) {
				purchaseListener.onUserCanceled();
			}
		} else {
			if (DEBUG) System.out.println("AZA onPurchasesUpdated FAILED");
			if (purchaseListener != null) {
				purchaseListener.onPurchaseFailed(null);
			}
		}
	}
}
