/*
 * Checks FullActivity's static entry points for the game script under Robolectric. Each call only
 * queues a request, and tick idles the main looper for 100 ms so that the activity's loop runs one
 * queued request. Results are read back as the next started activity, the log lines the script
 * bridge received, or the scheduled alarm and the posted notification. The ad and purchase tests
 * in this package share tick and script.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.talritia.scooby.google.LocalService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can pause, stop and restart this same activity.
     */
    private ActivityController<FullActivity> controller;
    private FullActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(FullActivity.class).setup();
        activity = controller.get();
    }

    /** One tick of the request loop, with what it posts. */
    static void tick() {
        // The tests here rely on each 100 ms idle running exactly one queued request, which the
        // first test checks with two URLs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the game's script was handed. */
    static List<String> script() {
        // ShadowLog holds every line from the whole test, so this lists all script calls so far in
        // order, not just those since the last tick.
        return ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private Intent started() {
        // Pops the latest started activity; a further call returns null unless another activity
        // has started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchArrangesReminderKeepsScreenOnAndRunsOneRequestATick() {
        // Launch alone starts LocalService, which sets the weekly alarm that the last test checks.
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FullActivity.openUrl("http://a.example");
        FullActivity.openUrl("http://b.example");
        // Two URLs are queued, but one tick opens only the first; the null check that follows
        // shows the second is still waiting.
        tick();
        assertEquals("http://a.example", started().getDataString());
        assertNull(started());
        tick();
        assertEquals("http://b.example", started().getDataString());
    }

    @Test
    public void stoppedActivityRunsNoRequestUntilStartedAgain() {
        // While the activity is stopped the loop runs nothing; the request waits, is not dropped,
        // and runs after restart.
        controller.pause().stop();
        FullActivity.openUrl("http://a.example");
        tick();
        assertNull(started());
        controller.restart();
        tick();
        assertEquals("http://a.example", started().getDataString());
    }

    @Test
    public void openUrlOpensMarketAndHttpLinksAndDropsOthers() {
        for (String url : new String[] {"market://details?id=x", "https://b.example"}) {
            FullActivity.openUrl(url);
            tick();
            assertEquals(url, started().getDataString());
        }
        // Other schemes, an empty string and null each start nothing, so after three ticks nothing
        // is left to pop.
        for (String url : new String[] {"ftp://c.example", "", null}) {
            FullActivity.openUrl(url);
            tick();
        }
        assertNull(started());
    }

    @Test
    public void inviteSharesTextUnderAppName() {
        FullActivity.gotoInvite("Beat my score");
        tick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The app name, Scooby, becomes the share subject, and the game's text becomes its body.
        assertEquals("Scooby", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Beat my score", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void analyticsEventIsLoggedUnderHelperName() {
        FullActivity.sendFlurry("level_done", "world=2");
        tick();
        // The helper logs under the name the activity gave it as event and attributes joined by
        // one space.
        assertEquals("level_done world=2", ShadowLog.getLogsForTag("scooby").get(0).msg);
    }

    @Test
    public void rateOpensStorePage() {
        FullActivity.checkRate("Rate", "Like it?", "Yes", "No", "Later");
        tick();
        // The store link is built from this app's own package name.
        assertEquals("market://details?id=com.talritia.scooby.google", started().getDataString());
    }

    @Test
    public void checkSaveEscapesQuotesAndRunsOnce() {
        // An apostrophe in the saved value checks that it is escaped as \' inside the
        // single-quoted script call.
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("name", "Bob's").commit();
        FullActivity.checkSave();
        FullActivity.checkSave();
        tick();
        // One supportSaveItem line is expected per saved key, followed by supportSaveCompleted.
        assertEquals(Arrays.asList("cc.WrapperX.supportSaveItem('name', 'Bob\\'s');", "cc.WrapperX.supportSaveCompleted()"), script());
    }

    @Test
    public void weeklyAlarmPostsNotificationThatOpensGame() throws Exception {
        Robolectric.buildService(LocalService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm must fall a week out; the minute of slack covers the time between scheduling
        // and this check.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + Duration.ofDays(7).toMillis() - 60_000);

        // Firing the alarm's PendingIntent delivers its broadcast, which NotifyBroadCast turns
        // into the notification read below.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Scooby", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent resolves to FullActivity, the package's launch activity.
        assertEquals(FullActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
