package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for the User Messaging Platform: one ConsentInformation per app, and a consent form that
 * is answered as soon as it is shown, gathering consent, then dismissed with no error.
 */
public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, Consumer<FormError> onDismissed) {
        ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!information.canRequestAds()) {
                System.out.println("consent <- form answered");
                information.consentGathered = true;
            }
            onDismissed.accept(null);
        });
    }
}
