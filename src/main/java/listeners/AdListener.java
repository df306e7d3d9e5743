/*
 * Callbacks for an ad's load outcome, success or failure.
 */
package listeners;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();
}
