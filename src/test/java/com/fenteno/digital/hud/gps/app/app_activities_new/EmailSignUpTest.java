/*
 * Tests email sign-up against the local room server that Host starts before each test and stops
 * after it. openSignUp taps email on the sign-in screen and keeps the intent that was started.
 * submit builds a fresh sign-up screen from that intent, fills in name, email and password, and
 * taps the button. refused expects a toast and no navigation, while signUp waits for the screen to
 * finish, checks that the hub was started and returns the stored token. Sign-in state lives in
 * ServerPrefsHelper, which both the screens and these checks read.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new;

import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.next;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenteno.digital.hud.gps.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.ServerPrefsHelper;
import roomserver.RoomServer;
import testsupport.Host;

/**
 * Email sign-up from the sign-in screen: the field checks in their order, then register_user,
 * the token stored and the hub opened; an email already taken is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    private RoomServer server;
    private final ServerPrefsHelper prefs = new ServerPrefsHelper(RuntimeEnvironment.getApplication());
    private Intent signUp;

    @Before
    public void openSignUp() throws Exception {
        // The server must be up before any submit reaches register_user.
        server = Host.startServer();
        AppSignInActivity signIn = start(AppSignInActivity.class);
        signIn.findViewById(R.id.cvEmail).performClick();
        // This intent is reused for every submit, so each attempt starts from an untouched screen.
        signUp = next(signIn, AppEmailSignUpActivity.class);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private AppEmailSignUpActivity submit(String name, String email, String password) {
        AppEmailSignUpActivity screen = Robolectric.buildActivity(AppEmailSignUpActivity.class, signUp).setup().get();
        ((EditText) screen.findViewById(R.id.etUserName)).setText(name);
        ((EditText) screen.findViewById(R.id.etUserEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etUserPassword)).setText(password);
        // On this screen cvEmail is the submit button.
        screen.findViewById(R.id.cvEmail).performClick();
        return screen;
    }

    private void refused(String name, String email, String password, String toast) {
        AppEmailSignUpActivity screen = submit(name, email, password);
        // Idling lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private String signUp(String name, String email, String password) {
        AppEmailSignUpActivity screen = submit(name, email, password);
        // The screen finishes only once the server's reply has been handled, so this polls instead
        // of idling once.
        Host.waitFor("the hub", screen::isFinishing);
        next(screen, AppSharingActivity.class);
        assertTrue(prefs.isUserSignedIn());
        assertEquals(ServerPrefsHelper.Companion.getMODE_EMAIL_SIGN_UP(), prefs.getSignUpMode());
        return prefs.getSignUpToken();
    }

    @Test
    public void fieldChecksInOrderThenRegisterStoresTokenAndOpensHub() {
        // An empty field is reported before any single rule is checked.
        refused("Al", "", "abcd", "Please enter complete details.");
        // Only the first failing rule is reported: name, then password, then email.
        refused(" A ", "al@", "abc", "Username must contain atleast 2 characters.");
        // "abc" has 3 characters and is refused; "abcd" has 4, passes, and leaves the email check.
        refused("Al", "al@", "abc", "Password must be greater than 3 characters.");
        refused("Al", "al@", "abcd", "Please enter valid email id.");
        // No token has been stored yet, so the default "none" remains.
        assertEquals("none", prefs.getSignUpToken());

        // Spaces around the email do not stop registration.
        String al = signUp("Al", " al@example.com ", "abcd");
        assertNotEquals("none", al);

        // The same email again is refused by the server; the token stays and the button works again.
        AppEmailSignUpActivity again = submit("Al", "al@example.com", "abcd");
        // The button being enabled again shows the server's refusal has been handled.
        Host.waitFor("the refusal", () -> again.findViewById(R.id.cvEmail).isEnabled());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(al, prefs.getSignUpToken());

        // A second account gets its own token, which replaces the first in the stored preferences.
        assertNotEquals(al, signUp("Bo", "bo@example.com", "wxyz"));
    }
}
