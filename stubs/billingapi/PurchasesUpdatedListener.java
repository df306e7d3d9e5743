package billingapi;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Part of the Google Play Billing stand-in: hears the outcome of each billing flow.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List list);
}
