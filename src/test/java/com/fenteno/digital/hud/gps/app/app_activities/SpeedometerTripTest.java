/*
 * Runs whole trips: the home or HUD screen starts SpeedometerService, the test feeds it simulated
 * GPS fixes, checks the speed, distance and time shown in kph, knots or mph, then reads the saved
 * Trip rows from the Room database. Robolectric does not run started services by itself. So
 * bindableService() registers the service's binder for the screens' bindService, and the test
 * creates and starts that same service once a screen has asked for it. fix() pushes each location
 * through the shadow LocationManager, then waits for queued address lookups so that fix's work is
 * done before the assertions. closeDb() closes the database after each test and clears its static
 * instance so the next test does not get the closed one back.
 */
package com.fenteno.digital.hud.gps.app.app_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb;
import com.fenteno.digital.hud.gps.app.app_services.SpeedometerService;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.history.model.Trip;
import app.util.SavingHelper;
import eo.view.batterymeter.BatteryMeterView;
import testsupport.Host;

/** Trips on the speedometer and HUD screens, fed by GPS fixes through SpeedometerService. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerTripTest {

    /**
     * Asked for together in this order; assertArrayEquals compares against it element by element.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SavingHelper settings = new SavingHelper(app);

    @After
    public void closeDb() {
        MyAppSpeedometerDb.getRoomDatabaseInstance(app).close();
        MyAppSpeedometerDb.myAppDatabase = null;
    }

    /** Android creates the bound service for BIND_AUTO_CREATE; Robolectric needs its binder first. */
    private ServiceController<SpeedometerService> bindableService() {
        ServiceController<SpeedometerService> service = Robolectric.buildService(SpeedometerService.class);
        // The binder comes from the controller's own instance, the one later created and started
        // with service.create(), so bound screens and the running service are one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SpeedometerService.class), service.get().onBind(null));
        return service;
    }

    /**
     * A GPS fix; 0.009 degrees of latitude are 1.00 km, 1/60 degree 1.00 nautical mile. Then, as in
     * the seconds between real fixes, the address lookups queued so far (serial AsyncTasks) answer.
     */
    public static void fix(double latitude, float metresPerSecond) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // Longitude stays fixed, so distance between fixes comes from latitude alone.
        location.setLongitude(74.3);
        location.setSpeed(metresPerSecond);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        awaitLookups();
    }

    private static void awaitLookups() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch lookupsDone = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // every lookup queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(lookupsDone::countDown);
        assertTrue(lookupsDone.await(10, TimeUnit.SECONDS));
        // A second drain delivers the lookups' results, posted back to the main looper, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Trip> trips() {
        return MyAppSpeedometerDb.getRoomDatabaseInstance(app).getSpeedometerDao().getAllModels();
    }

    /**
     * Sends a charging battery broadcast; level over scale gives the percent, for example 45 of 50
     * is 90.
     */
    private void battery(int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Speed alarm on; Robolectric's player plays the alarm tone once told its length. */
    private void alarmOn() {
        settings.setSpeedometerSpeedAlarm(true);
        // The tone is keyed by its android.resource URI built from the package name and resource
        // id, with a length of 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.ic_alarm_tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void assertRan(String duration) {
        // The duration must have the form HH:MM:SS and must not be all zeros; it is also the
        // failure message.
        assertTrue(duration, duration.matches("\\d\\d:\\d\\d:\\d\\d") && !duration.equals("00:00:00"));
    }

    @Test
    public void startMoveStopShowsFiguresAndSavesTripWithAddresses() throws Exception {
        ActivityController<AppHomeActivity> controller = Robolectric.buildActivity(AppHomeActivity.class,
                new Intent(app, AppHomeActivity.class)).setup();
        AppHomeActivity home = controller.get();
        BatteryMeterView batteryView = home.findViewById(R.id.batteryView);
        battery(45);
        assertEquals(90, (int) batteryView.getChargeLevel());

        // Start asks for location first; Android answers once the user allows it.
        ServiceController<SpeedometerService> service = bindableService();
        home.findViewById(R.id.layoutStartStop).performClick();
        assertArrayEquals(LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Nothing starts before the permission answer.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(LOCATION);
        // Request code 1 and two zeros, which are PERMISSION_GRANTED, match what Android sends
        // once both are allowed.
        home.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        assertEquals(SpeedometerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Flags 0 and start id 1.
        service.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop", text(home, R.id.tvStartStop));

        fix(31.5, 10f);
        fix(31.509, 20f);
        // Three seconds on the looper clock let the duration tick past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 20 m/s times 3.6 is 72 km/h, shown as "72"; 0.009 degrees of latitude gives the 1.00 km.
        assertEquals("72", text(home, R.id.speedViewDigital));
        assertEquals("72 kph", text(home, R.id.tvMaximumValue));
        assertEquals("1.00 km", text(home, R.id.tvDistanceValue));
        assertTrue(text(home, R.id.tvAverageValue).matches("\\d+ kph"));
        assertRan(text(home, R.id.tvDurationValue));
        home.findViewById(R.id.layoutAnalogDigital).performClick();
        PointerSpeedometer analog = home.findViewById(R.id.speedViewAnalog);
        assertEquals(View.VISIBLE, analog.getVisibility());
        // The analog dial shows the same 72 as the digital readout.
        assertEquals(72f, analog.getSpeed(), 0f);

        home.findViewById(R.id.layoutStartStop).performClick();
        // The save and the reset are waited on by condition rather than asserted at once.
        Host.waitFor("the trip saved", () -> trips().size() == 1);
        Host.waitFor("the screen reset", () -> text(home, R.id.tvStartStop).equals("Start"));
        Trip trip = trips().get(0);
        assertEquals("kph", trip.getSpeedoMeterUnit());
        assertEquals(72, trip.getMyMaxSpeed());
        assertEquals("1.00", trip.getMyDistanceString());
        assertRan(trip.getDuration());
        // Robolectric's Geocoder finds no address, so the lookup gives its placeholder for both ends.
        assertEquals("User Location", trip.getStartAddress());
        assertEquals("User Location", trip.getMyAddress());
        // Stopping also clears the duration shown.
        assertEquals("00:00:00", text(home, R.id.tvDurationValue));

        // The battery meter listens only while the screen is in front.
        controller.pause();
        battery(10);
        // 10 of 50 would read 20, so the meter staying at 90 shows the paused screen missed the
        // broadcast.
        assertEquals(90, (int) batteryView.getChargeLevel());
    }

    @Test
    public void knotsAlarmOnlyOverTheLimitAndNothingSavedWithHistoryOff() throws Exception {
        // Written before the screen is built, so it reads them when created.
        settings.setAppSpeedoMeterUnit(SavingHelper.Companion.getSPEED_UNIT_KNOT());
        settings.setHistoryPreferences(false);
        alarmOn();
        shadowOf(app).grantPermissions(LOCATION);
        AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class,
                new Intent(app, AppHomeActivity.class)).setup().get();

        // The limit is entered in km/h: 100 km/h is 54 knots.
        home.findViewById(R.id.tvSpeedLimit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivDone).performClick();
        assertEquals("Please enter speed limit value.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etSpeedLimit)).setText("100");
        dialog.findViewById(R.id.ivDone).performClick();
        // The limit is stored as entered, in km/h.
        assertEquals(100, settings.getSpeedometerSpeedLimit());
        assertEquals("100", text(home, R.id.tvSpeedLimit));

        ServiceController<SpeedometerService> service = bindableService();
        home.findViewById(R.id.layoutStartStop).performClick();
        service.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier toasts, so the null check below sees only what this fix caused.
        ShadowToast.reset();
        // 25 m/s is 90 km/h, 48.6 knots, shown as "48" and under the 54-knot limit, so no toast.
        fix(0.0, 25f);
        assertEquals("48", text(home, R.id.speedViewDigital));
        assertNull(ShadowToast.getLatestToast());
        // 30 m/s is 108 km/h, 58.3 knots, shown as "58" and over the limit; 1/60 degree gives the
        // 1.00 nm.
        fix(1.0 / 60, 30f);
        assertEquals("58", text(home, R.id.speedViewDigital));
        assertEquals("You have exceeded the speed limit.", ShadowToast.getTextOfLatestToast());
        // The alarm also vibrates for 1000 ms.
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("1.00 nm", text(home, R.id.tvDistanceValue));

        home.findViewById(R.id.layoutStartStop).performClick();
        Host.waitFor("the screen reset", () -> text(home, R.id.tvStartStop).equals("Start"));
        // Lets any pending lookup finish, so an empty table really means nothing was saved.
        awaitLookups();
        assertTrue(trips().isEmpty());
    }

    @Test
    public void hudTracksInMilesFlipsAndSavesTheTripOnLeaving() throws Exception {
        settings.setAppSpeedoMeterUnit(SavingHelper.Companion.getSPEED_UNIT_MPH());
        alarmOn();
        shadowOf(app).grantPermissions(LOCATION);
        AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class,
                new Intent(app, AppHomeActivity.class)).setup().get();
        home.findViewById(R.id.layoutHud).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The HUD is then built from this very intent.
        assertEquals(AppHudActivity.class.getName(), open.getComponent().getClassName());

        ServiceController<SpeedometerService> service = bindableService();
        ActivityController<AppHudActivity> controller = Robolectric.buildActivity(AppHudActivity.class, open).setup();
        AppHudActivity hud = controller.get();
        assertEquals(SpeedometerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mph", text(hud, R.id.speedViewDigitalUnit));

        // 1609 m north; 30 m/s is 67 mph, over the 100 km/h limit (62 mph).
        fix(31.5, 20f);
        // 20 m/s is 44.7 mph, shown as "44".
        assertEquals("44", text(hud, R.id.speedViewDigital));
        fix(31.5 + 0.014473, 30f);
        // 30 m/s is 67.1 mph, kept as the maximum "67 mph".
        assertEquals("67 mph", text(hud, R.id.tvMaximumValue));
        assertEquals("1.00 mi", text(hud, R.id.tvDistanceValue));
        assertEquals("You have exceeded the speed limit.", ShadowToast.getTextOfLatestToast());

        View content = hud.findViewById(android.R.id.content);
        hud.findViewById(R.id.ivFlip).performClick();
        // Flipping mirrors the whole content vertically; a second tap restores it.
        assertEquals(-1f, content.getScaleY(), 0f);
        hud.findViewById(R.id.ivFlip).performClick();
        assertEquals(1f, content.getScaleY(), 0f);

        hud.onBackPressed();
        assertTrue(hud.isFinishing());
        // The trip is saved as the HUD is torn down, with no stop tap.
        controller.pause().stop().destroy();
        Host.waitFor("the HUD trip saved", () -> trips().size() == 1);
        Trip trip = trips().get(0);
        assertEquals("mph", trip.getSpeedoMeterUnit());
        assertEquals(67, trip.getMyMaxSpeed());
        assertEquals("1.00", trip.getMyDistanceString());
        assertRan(trip.getDuration());
    }

    @Test
    public void hudSavesTheTripWhenAndroidHasAlreadyDroppedItsBinding() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        ServiceController<SpeedometerService> service = bindableService();
        ActivityController<AppHudActivity> controller = Robolectric.buildActivity(AppHudActivity.class,
                new Intent(app, AppHudActivity.class)).setup();
        service.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        fix(31.5, 20f);

        // On a device the destroyed screen's binding is cleaned up before the teardown unbinds it.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The trip is still expected to be saved while unbinding throws during teardown.
        controller.pause().stop().destroy();
        Host.waitFor("the HUD trip saved", () -> trips().size() == 1);
    }
}
