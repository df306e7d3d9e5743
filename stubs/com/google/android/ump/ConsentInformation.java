package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Part of the User Messaging Platform stand-in: whether this app has gathered consent. An update
 * request answers success on the main looper.
 */
public class ConsentInformation {
    boolean consentGathered;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, Runnable onSuccess, Consumer<FormError> onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess);
    }

    public boolean canRequestAds() {
        return consentGathered;
    }
}
