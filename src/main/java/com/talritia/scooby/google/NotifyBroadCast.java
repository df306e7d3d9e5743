/*
 * On each broadcast, builds a notification titled with the app's name and posts it. Tapping it
 * starts the activity the package declares as its launcher, and the notification clears itself
 * once tapped. On Android O and later a channel is created first, because builders there need a
 * channel id.
 */
package com.talritia.scooby.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives LocalService's weekly alarm and posts a reminder that opens the game.
 */
public class NotifyBroadCast extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = context.getString(R.string.app_name);
        Intent game = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so this
            // can run on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Android 12 and later reject a PendingIntent that declares neither FLAG_IMMUTABLE nor
        // FLAG_MUTABLE.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(appName)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, game, PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 0 makes each new reminder replace one still shown rather than stack beside
        // it.
        manager.notify(0, builder.build());
    }
}
