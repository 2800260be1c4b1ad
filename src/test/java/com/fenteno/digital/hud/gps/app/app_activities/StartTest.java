/*
 * Follows a first launch from the launcher intent through the splash, the privacy consent screen
 * and home, then starts the privacy screen again to check that stored consent skips straight home.
 * The splash and the first privacy screen are built from the intents their predecessors started,
 * so the chain tested is the one the app itself fires. start() builds an activity and runs it
 * through its full setup. Toasts and started intents recorded by Robolectric show whether an agree
 * tap was refused or went on.
 */
package com.fenteno.digital.hud.gps.app.app_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.fenteno.digital.hud.gps.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher opens the splash, then the privacy screen, then home; consent is remembered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherSplashPrivacyThenHomeAndConsentRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must point at the splash.
        assertEquals(AppSplashActivity.class.getName(), launch.getComponent().getClassName());

        AppSplashActivity splash = start(AppSplashActivity.class, launch);
        View cont = splash.findViewById(R.id.cvContinue);
        assertFalse(cont.getVisibility() == View.VISIBLE);
        // Continue stays hidden until 6500 ms pass on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals(View.VISIBLE, cont.getVisibility());
        cont.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppPrivacyActivity.class.getName(), next.getComponent().getClassName());

        AppPrivacyActivity privacy = start(AppPrivacyActivity.class, next);
        privacy.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(AppPrivacyViewerActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        // Agreeing without the box ticked is refused.
        privacy.findViewById(R.id.cvAgree).performClick();
        assertEquals("Please accept privacy policy first.", ShadowToast.getTextOfLatestToast());
        // Null means the refused tap started no screen.
        assertNull(shadowOf(privacy).getNextStartedActivity());

        ((CheckBox) privacy.findViewById(R.id.cbDontShow)).setChecked(true);
        privacy.findViewById(R.id.cvAgree).performClick();
        assertEquals(AppHomeNewActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        // The privacy screen finishes itself, so back from home does not return to it.
        assertTrue(privacy.isFinishing());

        // The next start goes straight home.
        AppPrivacyActivity again = start(AppPrivacyActivity.class, new Intent(app, AppPrivacyActivity.class));
        assertEquals(AppHomeNewActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        System.out.println("Started: AppSplashActivity -> AppPrivacyActivity -> AppHomeNewActivity");
    }
}
