package listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onPurchased(Purchase purchase);

    void onConsumed(Purchase purchase);

    void onCanceled();

    // billingResult is null when the purchase itself failed
    void onError(BillingResult billingResult);
}
