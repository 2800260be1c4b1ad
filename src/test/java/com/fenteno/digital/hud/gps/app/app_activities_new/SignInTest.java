/*
 * Opens sign-in from the home screens' sharing entries and answers the Google sign-in intent with
 * a fabricated account result. It waits for the room-server round trip, which finishes the screen
 * and starts the hub, then checks the toast, signed-in flag, mode and token in ServerPrefsHelper.
 * Tokens are compared across sign-ins: the same email gets the same token and a different email
 * gets another. Back and the back icon each return to the home screen that opened sign-in.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new;

import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.next;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.open;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.remoteSettings;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.sharingFromDrawer;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeActivity;
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.ServerPrefsHelper;
import roomserver.RoomServer;
import testsupport.Host;

/**
 * The home screens' sharing gate opens sign-in; the Google account goes to the room server,
 * token, mode and flag are stored and the hub opens; a signed-in user skips the screen; Back
 * returns to the home screen the user came from.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private RoomServer server;
    private final ServerPrefsHelper prefs = new ServerPrefsHelper(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
        // Writes the remote settings with activeSubscription false before any screen starts.
        remoteSettings(false);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Taps the Google card and answers the sign-in intent with the account picked. */
    private static void pickAccount(AppSignInActivity screen, String email, String name) {
        screen.findViewById(R.id.cvGoogle).performClick();
        // The Google card starts the platform sign-in intent, and its OK result carries the email
        // and, when given, the display name.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, email);
        // A null name leaves out the display-name extra, which covers accounts without one.
        if (name != null) account.putExtra(GoogleSignIn.EXTRA_ACCOUNT_DISPLAY_NAME, name);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, account);
    }

    private String signIn(String email, String name) {
        AppSignInActivity screen = start(AppSignInActivity.class);
        pickAccount(screen, email, name);
        // The screen finishes only after the server answers, so this waits out the round trip.
        Host.waitFor("the hub", screen::isFinishing);
        next(screen, AppSharingActivity.class);
        assertEquals("Successfully signed in.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isUserSignedIn());
        assertEquals(ServerPrefsHelper.Companion.getMODE_GOOGLE_SIGN_UP(), prefs.getSignUpMode());
        return prefs.getSignUpToken();
    }

    @Test
    public void googleAccountSignsInOnTheServerAndOpensTheHub() {
        // An account without a display name signs up under its email.
        AppSignInActivity screen = open(sharingFromDrawer(), AppSignInActivity.class);
        pickAccount(screen, "cy@example.com", null);
        Host.waitFor("the hub", screen::isFinishing);
        assertTrue(prefs.isUserSignedIn());
        // Clearing the flag makes the next start show the screen again instead of skipping it.
        prefs.setUserSignedInStatus(false);

        String ann = signIn("ann@example.com", "Ann");
        assertNotEquals("none", ann);
        AppSignInActivity again = start(AppSignInActivity.class);
        // With the flag still set, the screen finishes at once and forwards to the hub.
        assertTrue(again.isFinishing());
        next(again, AppSharingActivity.class);

        // Signed out, the same account gets the same server user again; a second user another.
        prefs.setUserSignedInStatus(false);
        // Signing out and in with the same email must give back the same token.
        assertEquals(ann, signIn("ann@example.com", "Ann"));
        prefs.setUserSignedInStatus(false);
        assertNotEquals(ann, signIn("bob@example.com", "Bob"));
    }

    @Test
    public void backGoesToTheHomeScreenThatOpenedSignIn() {
        AppHomeActivity speedometer = start(AppHomeActivity.class);
        speedometer.findViewById(R.id.cvSharingSpeed).performClick();
        AppSignInActivity fromSpeedometer = open(speedometer, AppSignInActivity.class);
        // Back both finishes the screen and starts AppHomeActivity, which next() asserts.
        fromSpeedometer.onBackPressed();
        assertTrue(fromSpeedometer.isFinishing());
        next(fromSpeedometer, AppHomeActivity.class);

        AppSignInActivity fromHome = open(sharingFromDrawer(), AppSignInActivity.class);
        // The back icon on the drawer path leads to AppHomeNewActivity instead.
        fromHome.findViewById(R.id.ivBack).performClick();
        next(fromHome, AppHomeNewActivity.class);
    }
}
