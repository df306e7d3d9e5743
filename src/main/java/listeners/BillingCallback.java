/*
 * A one-method callback interface that callers implement to hear readiness.
 */
package listeners;

public interface BillingCallback {
    void onReady();
}
