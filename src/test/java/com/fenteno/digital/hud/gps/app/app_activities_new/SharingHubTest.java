/*
 * Drives a signed-in user through the sharing screen end to end against a room server that is
 * started before the test and stopped after it. The first visit is sent to the five-page intro
 * while host details load, and the second visit keeps the hub, whose switch leads through two
 * location grants to a SharingService intent. The test runs that service itself and feeds it
 * simulated GPS fixes. It reads the server's record back by signing in again until the record
 * matches, then switches sharing off and waits for the offline record.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new;

import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.open;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_services.SharingService;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.model.userlist.UserListItem;
import app.model.userlist.UserListResponse;
import app.room.api.RoomApiHelper;
import app.room.callbacks.AuthCallback;
import app.util.AppHelper;
import app.util.SavingHelper;
import app.util.ServerPrefsHelper;
import roomserver.RoomServer;
import testsupport.Host;

/**
 * The hub shows the five-page intro on the first visit and fetches the host details; its
 * switch asks for location and runs SharingService, whose fixes reach the room server through
 * update_attrs (online 1); stopping it sends zeroed values with online 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingHubTest {

    private RoomServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServerPrefsHelper prefs = new ServerPrefsHelper(app);

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** A Google sign-in of the user; a second one answers with what the server keeps of it. */
    private UserListResponse signInOnServer() {
        // The callback may run off the test thread, so the answer goes through an AtomicReference
        // that waitFor can poll and the lambda can capture.
        AtomicReference<UserListResponse> answer = new AtomicReference<>();
        new RoomApiHelper(app).signUpUserWithGoogle("cy@example.com", "Cy", new AuthCallback() {
            public void onSignedSuccess(UserListResponse response) {
                answer.set(response);
            }

            public void onSignedFailed(String message) {
                throw new AssertionError(message);
            }
        });
        // Blocks until the callback has stored a response; only success sets it.
        Host.waitFor("the sign-in answer", () -> answer.get() != null);
        return answer.get();
    }

    private UserListItem serverSees(Predicate<UserListItem> condition) {
        AtomicReference<UserListItem> user = new AtomicReference<>();
        // Every poll makes a new sign-in and keeps its first user, so the stored user is the one
        // that finally met the condition, not a stale one.
        Host.waitFor("the user on the server", () -> condition.test(user.updateAndGet(
                u -> signInOnServer().getUser().get(0))));
        return user.get();
    }

    /**
     * Sets the longitude to 13.0 and the speed in metres per second, then idles the main looper so
     * listeners receive the fix before the method returns.
     */
    private long fix(double latitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.0);
        location.setSpeed(metresPerSecond);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // Read after delivery, so it is an upper bound on when the service saw the fix.
        return System.currentTimeMillis();
    }

    private static void grant(AppSharingActivity hub, int requestCode, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(hub).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // The hub reacts only through its own callback, so the test calls it with the granted
        // codes after updating the shadow's permissions.
        hub.onRequestPermissionsResult(requestCode, request.requestedPermissions, granted);
    }

    @Test
    public void introThenSwitchSharesEachFixAndStoppingSendsOffline() {
        // A real server token plus the signed-in flag make the sharing screen open as a signed-in
        // user. Clearing the host-details flag makes this the first visit.
        prefs.setSignUpToken(signInOnServer().getToken());
        prefs.setUserSignedInStatus(true);
        AppHelper.Companion.setHostDetailsFetched(false);

        // First visit: the intro instead; the host details are fetched meanwhile.
        AppSharingActivity first = start(AppSharingActivity.class);
        // The first start finishes at once and hands over to the intro.
        assertTrue(first.isFinishing());
        AppIntroActivity intro = open(first, AppIntroActivity.class);
        // The fetch is asynchronous, so the test waits until it sets the flag.
        Host.waitFor("the host details", AppHelper.Companion::getHostDetailsFetched);

        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Next moves from page 0 to 1, and Skip then jumps to the last page, index 4 of the 5
        // pages, where Next is hidden.
        intro.findViewById(R.id.tvNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        intro.findViewById(R.id.tvSkip).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.tvNext).getVisibility());
        intro.findViewById(R.id.tvDone).performClick();
        assertTrue(intro.isFinishing());

        // Second visit: the hub stays; details fetched last time are not fetched again (the flag resets).
        AppSharingActivity hub = open(intro, AppSharingActivity.class);
        assertFalse(hub.isFinishing() || AppHelper.Companion.getHostDetailsFetched());
        // The Premium header shows and opens the plans screen.
        ImageView premium = hub.findViewById(R.id.animHeader);
        assertTrue(premium.getDrawable() != null && premium.isShown());
        premium.performClick();
        assertEquals(AppSubscriptionsActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        SwitchButton sharing = hub.findViewById(R.id.switchService);
        TextView state = hub.findViewById(R.id.tvService);
        assertFalse(sharing.isChecked());

        // On: location is asked for (background after an explanation), then the service starts.
        sharing.toggle(false);
        // Fine location is request code 2. Granting it shows a dialog whose allow card leads to
        // request code 3 for background location.
        grant(hub, 2, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowDialog.getLatestDialog().findViewById(R.id.cvAllow).performClick();
        grant(hub, 3, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The service start is only recorded here; the test runs it through a ServiceController
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SharingService.class.getName(), started.getComponent().getClassName());
        assertEquals("Disable", state.getText().toString());

        // Android runs the service and lists it as running; the user measures in knots.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        new SavingHelper(app).setAppSpeedoMeterUnit(SavingHelper.Companion.getSPEED_UNIT_KNOT());
        // Start flags 0 and start id 1.
        ServiceController<SharingService> service = Robolectric.buildService(SharingService.class, started)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // t0 and t1 bracket the first fix, and t2 and t3 the second, so they bound the time
        // between the fixes for the average check.
        long t0 = System.currentTimeMillis();
        long t1 = fix(52.0, 10f);
        // 10 m/s is 10 × 3600 / 1852 = 19.44 knots, which the server holds as 19.
        serverSees(user -> user.getUserSpeed() == 19 && user.isUserOnline());
        long t2 = System.currentTimeMillis();
        long t3 = fix(52.009, 20f);
        // 20 m/s is 38.88 knots, held as 38, which is also the maximum so far. The distance is
        // 1000.75 m / 1852 = 0.5404 nautical miles, shown as "0.54".
        UserListItem shared = serverSees(user -> user.getUserSpeed() == 38);
        assertEquals(38, shared.getUserMax());
        assertEquals("0.54", shared.getUserDistance());
        // 0.009 degrees of latitude (1000.75 m) in the wall-clock time between the fixes, which
        // is at least t2 - t1 and at most t3 - t0.
        double miles = 0.009 * Math.PI / 180 * 6371009 / 1852;
        // The average is nautical miles × 3,600,000 ms per hour / elapsed ms. For example, over
        // 1000 ms that gives about 1945. Math.max(1, …) keeps the upper bound finite when both
        // fixes fall in the same millisecond.
        assertTrue(shared.getUserAvg() >= (int) (miles * 3600000 / (t3 - t0))
                && shared.getUserAvg() <= (int) (miles * 3600000 / Math.max(1, t2 - t1)));
        assertEquals(52.009, shared.getUserLatitude(), 1e-9);
        assertEquals("knot", shared.getSpeedUnit());

        // Off: the service is stopped, and as it ends it sends zeros with online 0.
        sharing.toggle(false);
        // The switch stops the same service component it started. destroy() then runs the
        // service's shutdown, which sends the zeroed values.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals("Enable", state.getText().toString());
        service.destroy();
        // Polls until the server's record reports offline; the speed, max and distance are checked
        // only after that.
        UserListItem offline = serverSees(user -> !user.isUserOnline());
        assertEquals(0, offline.getUserSpeed() + offline.getUserMax());
        assertEquals("0", offline.getUserDistance());
    }
}
