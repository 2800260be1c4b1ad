/*
 * Drives the home hub activity under Robolectric and checks where its feature cards and drawer
 * items lead, how back behaves with the drawer open and closed, and which dialogs appear when the
 * screen is created. The home() helper builds and fully starts the hub, and card() taps a recycler
 * item by adapter position. The next() helper reduces whatever intent the hub started to one
 * string, so one assertEquals covers both screens and view links. Tests that switch shared flags,
 * such as the subscription requirement or store purchases, reset them in finally blocks so later
 * tests start from the defaults.
 */
package com.fenteno.digital.hud.gps.app.app_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSignInActivity;
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSubscriptionsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdManager;
import app.ads.BillingPreferences;
import app.dialogs.ExitDialog;
import app.dialogs.PremiumPromptDialog;
import app.dialogs.RateAppDialog;

/** The home hub's feature cards, drawer items, exit dialog and start-up prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in the same "action data" form that next() gives for intents with no component, so it
     * compares directly with the rate item's and the rating dialog's intents.
     */
    private final String rateLink = Intent.ACTION_VIEW + " " + app.getString(R.string.rate_app_string);

    private AppHomeNewActivity home() {
        AppHomeNewActivity home = Robolectric.buildActivity(AppHomeNewActivity.class,
                new Intent(app, AppHomeNewActivity.class)).setup().get();
        // Runs work posted to the main looper during setup, so views filled by posted tasks exist
        // before the tests query them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String next(AppHomeNewActivity home) {
        // Robolectric hands back and removes the oldest unread started intent, or null if none, in
        // which case the next line throws.
        Intent next = shadowOf(home).getNextStartedActivity();
        // An explicit intent gives its class name, for example AppHomeActivity's full name;
        // otherwise the result is the action, a space and the data URI.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not bound, so a position
     * off screen makes this throw.
     */
    private static void card(AppHomeNewActivity home, int position) {
        ((RecyclerView) home.findViewById(R.id.rvMain)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void cardsAndDrawerItemsDoWhatTheySay() {
        AppHomeNewActivity home = home();
        card(home, 1);
        assertEquals(AppHomeActivity.class.getName(), next(home));
        card(home, 3);
        assertEquals(AppHudActivity.class.getName(), next(home));
        card(home, 2);
        // With the subscription flag at its default of off, the sharing card goes straight to
        // sign-in.
        assertEquals(AppSignInActivity.class.getName(), next(home));
        // With subscriptions required, an unsubscribed user is sent to the plans instead.
        AdManager.Companion.setActiveSubscription(true);
        try {
            card(home, 2);
            assertEquals("Please purchase any package to use Speed Sharing Feature.", ShadowToast.getTextOfLatestToast());
            assertEquals(AppSubscriptionsActivity.class.getName(), next(home));
        } finally {
            // Restored even when an assertion fails, so the flag cannot leak into other tests.
            AdManager.Companion.setActiveSubscription(false);
        }

        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // Parallel to the opened array: the item at index i must open opened[i], so the two arrays
        // grow together.
        int[] items = {R.id.settingsItem, R.id.signInItem, R.id.historyItem, R.id.feedbackItem, R.id.rateItem, R.id.moreAppsItem};
        String[] opened = {AppCustomizationActivity.class.getName(), AppSignInActivity.class.getName(),
                AppHistoryActivity.class.getName(), AppPrivacyViewerActivity.class.getName(), rateLink,
                Intent.ACTION_VIEW + " " + app.getString(R.string.more_app_string)};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(opened[i], next(home));
        }
        menu.performIdentifierAction(R.id.shareItem, 0);
        // The started intent wraps the real send intent in EXTRA_INTENT, which is where the
        // message text is read from.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The message ends with the store page of the app that the rate item opens.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        // Remove ads: the store answers unpaid, unless (test code only) it owns the item.
        menu.performIdentifierAction(R.id.removeAdsItem, 0);
        // Drains callbacks queued by the purchase flow before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new BillingPreferences(app).shouldPutAds());
        // An unacknowledged in-app purchase is enough for the test to expect ads turned off.
        TestStore.buy(BillingClient.SkuType.INAPP, "remove_ads", false);
        try {
            menu.performIdentifierAction(R.id.removeAdsItem, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new BillingPreferences(app).shouldPutAds());
        } finally {
            TestStore.clear();
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        AppHomeNewActivity home = home();
        // The drawer's slides need drawing, so here they end at once.
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Passing false skips the animation.
        drawer.openDrawer(GravityCompat.START, false);
        Dialog before = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        // Compared by identity because the latest dialog stays the same object across calls, so no
        // new exit dialog means back only closed the drawer.
        assertSame(before, ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        // Cancel must dismiss the dialog and leave the hub running; only done finishes it.
        exit.findViewById(R.id.ivCancel).performClick();
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        assertTrue(home.isFinishing());
    }

    /** Each start draws one of ten: the premium prompt on two, the rating dialog on one. */
    @Test
    public void startsSometimesPromptForPremiumOrRating() {
        // Stops after 300 starts or once both prompts were seen; with a one-in-ten chance per
        // start, missing the rating dialog 300 times in a row has odds of about 0.9^300, near 2 in
        // 10^14.
        boolean premium = false, rate = false;
        for (int i = 0; i < 300 && !(premium && rate); i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            // Only create() runs, since the prompts are shown while the screen is created.
            AppHomeNewActivity home = Robolectric.buildActivity(AppHomeNewActivity.class,
                    new Intent(app, AppHomeNewActivity.class)).create().get();
            Dialog shown = ShadowDialog.getLatestDialog();
            // Comparing with the dialog from before this start keeps a previous start's dialog
            // from being counted again.
            if (shown != before && (shown instanceof PremiumPromptDialog || shown instanceof RateAppDialog)) {
                shown.findViewById(R.id.cvAllow).performClick();
                String opened = next(home);
                premium |= shown instanceof PremiumPromptDialog && opened.equals(AppSubscriptionsActivity.class.getName());
                rate |= shown instanceof RateAppDialog && opened.equals(rateLink);
            }
        }
        assertTrue(premium && rate);
    }
}
