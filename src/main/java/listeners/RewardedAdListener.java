/*
 * Callbacks for a rewarded ad's show, reward and dismissal stages.
 */
package listeners;

public interface RewardedAdListener {
    void onAdShowed();

    void onAdFailedToShow();

    void onRewarded();

    void onAdDismissed();
}
