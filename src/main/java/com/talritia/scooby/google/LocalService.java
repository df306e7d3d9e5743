/*
 * A service that, when created, schedules a wake-up alarm firing a broadcast to NotifyBroadCast
 * one week later and then stops itself. Binding returns a LocalBinder that hands back the service
 * instance.
 */
package com.talritia.scooby.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

public class LocalService extends Service {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, NotifyBroadCast.class);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 (M) on, and older versions pass no flags. The
            // fixed request code 0 and the same intent make each creation match the same
            // PendingIntent, so set() replaces the earlier alarm rather than adding one.
            pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        }

        // 7*24*60*60*1000 is 604,800,000 ms, one week. It stays within int range before being
        // added to the long current time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7*24*60*60*1000, pendingIntent);
        // The service ends right after scheduling, and the alarm stays registered with
        // AlarmManager.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    public class LocalBinder extends Binder {
        LocalService getService() {
            return LocalService.this;
        }
    }
}
