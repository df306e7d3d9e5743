package billingapi;

import com.android.billingclient.api.BillingResult;

/**
 * Part of the Google Play Billing stand-in: hears how the connection to the store goes.
 */
public interface BillingStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
