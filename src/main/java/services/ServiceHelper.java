package services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talritia.scooby.google.LocalService;

/**
 * Services that the activities share: the weekly reminder, event logging and the review link.
 */
public class ServiceHelper {
    private String name;

    // Nothing to hold: each member that needs the activity is handed it.
    public void attach(Activity activity) {
    }

    public void initialize(Activity activity, String name) {
        this.name = name;
    }

    /**
     * Arranges the weekly reminder. LocalService sets the alarm that reaches the receiver.
     */
    public void registerReceiver(Activity activity, Class<? extends BroadcastReceiver> receiver) {
        activity.startService(new Intent(activity, LocalService.class));
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void logEvent(String event, String atts) {
        Log.i(name, event + " " + atts);
    }

    /**
     * Opens this app's store page. A device with no app for market links gives no result.
     */
    public void requestReview(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }
}
