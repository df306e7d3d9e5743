package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

/**
 * Stand-in for Parse push: subscribing adds the channel once to the current installation's
 * "channels", then answers on the main looper.
 */
public class ParsePush {
    public static void subscribeInBackground(String channel, SaveCallback callback) {
        System.out.println("parse <- subscribe " + channel);
        new Handler(Looper.getMainLooper()).post(() -> {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            JSONArray channels = installation.getJSONArray("channels");
            if (channels == null) {
                channels = new JSONArray();
            }
            boolean subscribed = false;
            for (int i = 0; i < channels.length(); i++) {
                subscribed |= channel.equals(channels.optString(i));
            }
            if (!subscribed) {
                channels.put(channel);
            }
            installation.put("channels", channels);
            callback.done(null);
        });
    }
}
