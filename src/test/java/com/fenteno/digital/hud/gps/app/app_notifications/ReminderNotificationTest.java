/*
 * Launches the splash twice and requires exactly one alarm: wake-up, repeating every 12 hours and
 * aimed at AlarmNotificationReceiver. Firing that alarm's PendingIntent must post notification 5
 * with the collapsed and expanded layouts and a tap intent back to the splash. In the boot test, a
 * package-replaced broadcast starts nothing. A boot broadcast starts RestartAlarmService, which
 * sets the alarm once created and stops itself within a second.
 */
package com.fenteno.digital.hud.gps.app.app_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

/**
 * The splash sets the 12-hour reminder alarm; the alarm posts the reminder that opens the
 * splash; after a boot the alarm is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same application, so its shadow sees alarms set by the splash and the
     * service.
     */
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    /** The one alarm set, which must be the 12-hour repeating reminder. */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        // INTERVAL_HALF_DAY is 43,200,000 ms, so an alarm set a few milliseconds earlier is due in
        // just under that.
        long due = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Allows up to one minute between setting the alarm and this check.
        assertTrue(due > AlarmManager.INTERVAL_HALF_DAY - 60_000 && due <= AlarmManager.INTERVAL_HALF_DAY);
        assertEquals(AlarmNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void splashSetsTheAlarmWhichPostsTheReminder() throws Exception {
        // The launcher intent from the package manager, so the splash starts as the app's launcher
        // would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(AppSplashActivity.class, launch).setup();
        // A second start replaces the alarm rather than adding one.
        Robolectric.buildActivity(AppSplashActivity.class, launch).setup();
        // Sending the alarm's PendingIntent broadcasts to the receiver, and idling the looper lets
        // it post the notification.
        reminder().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals(R.layout.layout_self_generated_collapsed, shown.contentView.getLayoutId());
        assertEquals(R.layout.layout_self_generated_expanded, shown.bigContentView.getLayoutId());
        assertEquals(AppSplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        // Calls the receiver directly with a non-boot action; no service must start.
        new RestartBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RestartAlarmService.class.getName(), start.getComponent().getClassName());
        // The boot path sets no alarm until the service is created.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        RestartAlarmService service = Robolectric.buildService(RestartAlarmService.class, start).create().get();
        reminder();
        // Advancing the clock one second runs the service's pending work, after which it has
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
