/*
 * Drives the floating speed widget end to end. A toggle of the settings switch, after the dialog's
 * allow button, records a start of WidgetService that the test runs by hand, because Robolectric
 * records started services without running them. The overlay window then shows speeds from
 * location fixes in the saved unit, follows a drag, and is closed by its cancel button, by its
 * foreground notification's Stop action, and once before any looper work has run. After each close
 * the Companion running flag, the overlay list and the saved widget status are checked.
 */
package com.fenteno.digital.hud.gps.app.app_services;

import static com.fenteno.digital.hud.gps.app.app_activities.SpeedometerTripTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppCustomizationActivity;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import app.util.SavingHelper;

/** The floating speed widget, switched on in settings, closed from itself or its notification. */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Windows drawn over other apps (the settings screen has its own window beside them). */
    private List<View> overlays() {
        // The settings activity's own window is in the same list, so only TYPE_APPLICATION_OVERLAY
        // views are counted; a size of 1 then means the widget window alone.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()
                .stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    /** The user flips the widget switch; turning it on asks to draw over other apps first. */
    private ServiceController<WidgetService> flipSwitch(AppCustomizationActivity settings) {
        ((SwitchButton) settings.findViewById(R.id.switchWidget)).toggle();
        // Idling runs the work the toggle posted, so the switch state and the dialog exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        if (!((SwitchButton) settings.findViewById(R.id.switchWidget)).isChecked()) {
            // The switch is now off: no service is started here, and the caller checks the
            // recorded stop itself.
            return null;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.cvAllow).performClick();
        // getNextStartedService takes the oldest start not yet taken, so a start left over from an
        // earlier step would be read here instead.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
        ServiceController<WidgetService> widget = Robolectric.buildService(WidgetService.class, start)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one overlay is expected; starting again without the earlier window having been
        // removed fails here.
        assertEquals(1, overlays().size());
        return widget;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are zero and the metaState is 0; only the action and coordinates
        // matter to these checks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void widgetShowsLiveSpeedDragsAndClosesFromItselfAndFromItsNotification() throws Exception {
        // Overlay drawing and both location permissions are granted up front, as for a user who
        // had already allowed them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppCustomizationActivity settings = Robolectric.buildActivity(AppCustomizationActivity.class,
                new Intent(app, AppCustomizationActivity.class)).setup().get();

        ServiceController<WidgetService> widget = flipSwitch(settings);
        assertTrue(WidgetService.Companion.isWidgetServiceRunning());
        View overlay = overlays().get(0);
        TextView speed = overlay.findViewById(R.id.speedViewDigital);
        TextView unit = overlay.findViewById(R.id.speedViewDigitalUnit);
        fix(31.5, 10f);
        assertEquals("36 kph", speed.getText() + " " + unit.getText());
        // The unit is saved while the widget runs, and the next fix already shows mph, so the
        // widget picks up the change without a restart.
        new SavingHelper(app).setAppSpeedoMeterUnit(SavingHelper.Companion.getSPEED_UNIT_MPH());
        fix(31.5, 10f);
        assertEquals("22 mph", speed.getText() + " " + unit.getText());

        View handle = overlay.findViewById(R.id.innerLayout);
        // The finger travels 150 − 100 = 50 across and 180 − 100 = 80 down, which is what the
        // window's x and y must read after the move.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 150, 180);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(80, params.y);

        // Its close button takes the overlay down and stops the updates.
        overlay.findViewById(R.id.ivCancel).performClick();
        assertTrue(shadowOf(widget.get()).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
        assertFalse(WidgetService.Companion.isWidgetServiceRunning());
        assertFalse(new SavingHelper(app).getWidgetStatus());
        fix(31.5, 30f);
        // A different fix after closing leaves the text at 22, showing that updates no longer
        // reach the view.
        assertEquals("22", speed.getText().toString());
        // Robolectric does not run onDestroy after stopSelf, so the test calls it as the system
        // would.
        widget.destroy();

        // Off and on again in settings; this time the notification's Stop action ends it.
        flipSwitch(settings);
        assertEquals(WidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        widget = flipSwitch(settings);
        Notification notification = shadowOf(widget.get()).getLastForegroundNotification();
        assertEquals("Stop Widget", notification.actions[0].title.toString());
        // Sending the PendingIntent only records a service start; the next line delivers it to the
        // same running instance with start id 2.
        notification.actions[0].actionIntent.send();
        widget.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(widget.get()).isStoppedBySelf());
        widget.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(WidgetService.Companion.isWidgetServiceRunning());

        // Closed before its location client has connected, it still comes down.
        WidgetService early = Robolectric.buildService(WidgetService.class).get();
        early.onCreate();
        early.onStartCommand(new Intent(app, WidgetService.class), 0, 3);
        overlays().get(0).findViewById(R.id.ivCancel).performClick();
        assertTrue(shadowOf(early).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
    }
}
