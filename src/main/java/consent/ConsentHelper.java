/*
 * Runs the User Messaging Platform consent flow and calls back when ads may be requested.
 * requestConsent refreshes the consent information and, on success, loads and shows a form if one
 * is required. onFormDismissed calls back once the form closes with ads allowed.
 */
package consent;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentHelper {
    private ConsentInformation consentInfo;

    /**
     * Update failures are dropped, leaving only the immediate check below to call back.
     */
    private static void onConsentFormError(FormError formError) {
    }

    public void requestConsent(Activity activity, ConsentCallback onFormDismiss) {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
            activity,
            params,
            () -> showConsentForm(activity, onFormDismiss),
            ConsentHelper::onConsentFormError
        );

        // Checked right after the update is requested, so consent stored earlier calls back at
        // once; the form path can then call back a second time.
        if (consentInfo != null && consentInfo.canRequestAds()) {
            if (onFormDismiss != null)
                onFormDismiss.onConsentResult();
        }
    }

    private void showConsentForm(Activity activity, ConsentCallback onFormDismiss) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity,
            (formError) -> {
                onFormDismissed(onFormDismiss, formError);
            }
        );
    }

    /**
     * The form error is ignored; the callback depends only on canRequestAds, so it is skipped
     * while consent still forbids ads.
     */
    private void onFormDismissed(ConsentCallback onFormDismiss, FormError formError) {
        if (consentInfo.canRequestAds() && onFormDismiss != null) {
            onFormDismiss.onConsentResult();
        }
    }
}
