/*
 * Opens the settings screen through the home drawer, as a user does, and checks that its taps and
 * switches are written to SavingHelper and read back by a newly opened settings screen and by
 * home. Each openFromDrawer() call builds a new hub, fires its settings item and builds settings
 * from the intent the hub started, so every call gives a fresh instance that reads the saved
 * values. The widget test walks the overlay permission dialog through three paths: cancel, allow
 * without the permission, and allow with it. Robolectric's recorded started and stopped services
 * show whether WidgetService ran.
 */
package com.fenteno.digital.hud.gps.app.app_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_services.WidgetService;
import com.google.android.material.navigation.NavigationView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.dialogs.DrawOverPermissionDialog;
import app.util.SavingHelper;

/** The settings screen, opened from the home drawer, saves what the other screens read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored preferences the screens write; JUnit makes a new test instance, and so
     * a new helper, for each test.
     */
    private final SavingHelper saved = new SavingHelper(app);

    private ActivityController<AppCustomizationActivity> openFromDrawer() {
        AppHomeNewActivity home = Robolectric.buildActivity(AppHomeNewActivity.class,
                new Intent(app, AppHomeNewActivity.class)).setup().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        menu.performIdentifierAction(R.id.settingsItem, 0);
        // Settings is built from the exact intent the hub started, so anything the hub put on it
        // reaches the screen.
        return Robolectric.buildActivity(AppCustomizationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Taps a card of the latest dialog; its dismiss listener and the switch's move run after, and
     * no dialog is left open.
     */
    private static void tap(int card) {
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
        // Advancing the clock by a second lets delayed work run, such as the dismiss listener and
        // the switch's move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog stays the tapped one after it closes, so this checks that it is no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The colour of the bar that holds the given view. */
    private static int barColor(Activity activity, int viewInBar) {
        // Reads the background of the view's parent, which must be a ColorDrawable or the cast
        // throws.
        return ((ColorDrawable) ((View) activity.findViewById(viewInBar).getParent()).getBackground()).getColor();
    }

    @Test
    public void choicesAreSavedAndShownAgain() {
        ActivityController<AppCustomizationActivity> controller = openFromDrawer();
        AppCustomizationActivity settings = controller.get();
        // Each unit tap is saved at once, with no separate save step.
        settings.findViewById(R.id.tvMph).performClick();
        assertEquals(SavingHelper.Companion.getSPEED_UNIT_MPH(), saved.getAppSpeedoMeterUnit());
        settings.findViewById(R.id.tvKnot).performClick();
        assertEquals(SavingHelper.Companion.getSPEED_UNIT_KNOT(), saved.getAppSpeedoMeterUnit());

        ((SwitchButton) settings.findViewById(R.id.switchHistory)).toggle(false);
        ((SwitchButton) settings.findViewById(R.id.switchAlarm)).toggle(false);
        ((SwitchButton) settings.findViewById(R.id.switchScreen)).toggle(false);
        // toggle flips the current state; the assertions expect history to end off, and the alarm
        // and keep-screen switches to end on.
        assertFalse(saved.shouldGetHistory());
        assertTrue(saved.getSpeedometerSpeedAlarm() && saved.getKeepScreenStatus());

        // A theme applies as a screen is created: this one again at once, home on its next start.
        settings.findViewById(R.id.viewBlue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int blue = app.getColor(R.color.colorBlue);
        assertEquals(blue, barColor(controller.get(), R.id.ivBack));
        // Knot was the last unit picked, so its label carries the theme colour as its background.
        assertEquals(blue, ((ColorDrawable) controller.get().findViewById(R.id.tvKnot).getBackground()).getColor());
        assertEquals(blue, barColor(Robolectric.buildActivity(AppHomeNewActivity.class,
                new Intent(app, AppHomeNewActivity.class)).setup().get(), R.id.ivDrawer));

        // A new instance shows the switches as stored, not as left on the old screen.
        AppCustomizationActivity again = openFromDrawer().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.switchHistory)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switchAlarm)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switchScreen)).isChecked());

        // Back returns to the hub, which finished itself when it opened settings.
        again.findViewById(R.id.ivBack).performClick();
        assertEquals(AppHomeNewActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetStartsOnlyWithTheOverlayPermission() {
        AppCustomizationActivity settings = openFromDrawer().get();
        SwitchButton widget = settings.findViewById(R.id.switchWidget);

        // Cancelled: nothing saved or started, the switch goes back off.
        widget.toggle(false);
        // Turning the widget on first shows the permission dialog, before anything is saved.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DrawOverPermissionDialog);
        tap(R.id.cvCancel);
        assertFalse(widget.isChecked() || saved.getWidgetStatus());

        // Allowed without the permission: the system setting opens instead.
        widget.toggle(false);
        tap(R.id.cvAllow);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        // Null means no service start was recorded.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(widget.isChecked() || saved.getWidgetStatus());

        // From here Settings.canDrawOverlays reports true, so allow takes the path that starts the
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        widget.toggle(false);
        tap(R.id.cvAllow);
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(widget.isChecked() && saved.getWidgetStatus());

        // Empties the recorded stopped services, so the next read sees only the stop caused by
        // turning the widget off.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // Turning the widget off needs no dialog and stops the service at once.
        widget.toggle(false);
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(saved.getWidgetStatus());
    }
}
