package com.fenteno.digital.hud.gps.app.app_activities_new;

import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.next;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.open;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.remoteSettings;
import static com.fenteno.digital.hud.gps.app.app_activities_new.Screens.sharingFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.fenteno.digital.hud.gps.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ads.BillingPreferences;
import app.dialogs.RoomEndedDialog;

/**
 * With the remote activeSubscription flag on, sharing waits for a subscription bought on the
 * subscriptions screen; the store answers unpaid unless the test records the purchase, and the
 * subscription that BillingManager stores counts for BillingPreferences (30-minute rooms).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final BillingPreferences billing = new BillingPreferences(RuntimeEnvironment.getApplication());

    @After
    public void forgetPurchases() {
        TestStore.clear();
        remoteSettings(false);
    }

    private static void buySixMonths(AppSubscriptionsActivity plans) {
        plans.findViewById(R.id.cvSixMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String roomTime(Activity screen) {
        RoomEndedDialog dialog = new RoomEndedDialog(screen, () -> { });
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.tvDetails)).getText().toString();
    }

    @Test
    public void sharingWaitsForASubscriptionThatRoomsThenHonour() {
        remoteSettings(true);
        AppSubscriptionsActivity plans = open(sharingFromDrawer(), AppSubscriptionsActivity.class);
        assertEquals("Please purchase any package to use Speed Sharing Feature.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        // Unpaid: the store answers the purchase cancelled.
        buySixMonths(plans);
        assertFalse(billing.isAnyPackageSubscribed());
        assertEquals("Room time of 10 minutes has been completed.", roomTime(plans));

        // Paid (recorded by the test as the store would answer): the six-month card buys that plan.
        TestStore.buy(BillingClient.SkuType.SUBS, "id_sub_six_month", false);
        buySixMonths(plans);
        assertTrue(billing.isAnyPackageSubscribed());
        assertEquals("Room time of 30 minutes has been completed.", roomTime(plans));
        plans.findViewById(R.id.ivBack).performClick();
        assertTrue(plans.isFinishing());

        next(sharingFromDrawer(), AppSignInActivity.class);
    }
}
