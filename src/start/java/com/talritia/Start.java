/*
 * Runs the launch and push-open flows once under Robolectric and prints each component that
 * starts, asserting nothing. The launcher activity is built from the package's own launch intent,
 * set up, left to idle a simulated second, then paused and stopped. A push-open broadcast is then
 * sent, and the activity it starts is set up from the intent that was captured.
 */
package com.talritia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talritia.scooby.google.AppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android's part, under Robolectric. It launches the launcher activity as the launcher
 * would, then opens a push, which starts the older activity. The stand-ins print what reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, resume and visible, so launch-time work, including the
        // service start read next, has run by the next line.
        ActivityController<FullActivity> launcher = Robolectric.buildActivity(FullActivity.class, launch).setup();
        System.out.println("started " + launcher.get().getComponentName().getClassName());
        // A launch that starts no service leaves nothing to pop here, and this line then fails on
        // a null.
        System.out.println("started " + shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Idling a simulated second lets delayed posts made during launch run before the activity
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.pause().stop();
        System.out.println("stopped " + launcher.get().getComponentName().getClassName());

        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN")
            .setPackage(app.getPackageName())
            .putExtra("com.parse.Data", "{\"alert\":\"A new level is out\"}"));
        // The broadcast is delivered on the main looper, so it must idle before the activity it
        // started can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Building from the captured intent hands the new activity the same com.parse.Data extra
        // that the receiver passed on.
        ActivityController<AppActivity> pushed = Robolectric.buildActivity(AppActivity.class, opened).setup();
        System.out.println("started " + pushed.get().getComponentName().getClassName()
            + " with " + opened.getStringExtra("com.parse.Data"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
