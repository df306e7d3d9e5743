/*
 * One-method callback run when consent handling lets ad setup continue.
 */
package consent;

public interface ConsentCallback {
    void onConsentResult();
}
