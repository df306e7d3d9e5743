package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.function.Consumer;

/**
 * Part of the Google Mobile Ads stand-in: keeps the request configuration that is set and answers
 * initialization on the main looper.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, Consumer<InitializationStatus> listener) {
        System.out.println("ads <- initialize");
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(new InitializationStatus()));
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
