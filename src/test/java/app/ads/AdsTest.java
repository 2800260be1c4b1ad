package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppCustomizationActivity;
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.history.model.MediationConfig;

/**
 * Ads through the ad stand-in, which never fills. While ads are allowed every load (banner,
 * native, the three interstitials, app-open) sends a request; after the ad removal is bought none
 * does. A navigation that waits on an interstitial goes on at once when none is shown, and goes on
 * the same way when a loaded one cannot show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        TestStore.clear();
    }

    /** Whether load sends an ad request: the stand-in answers each (no fill) on the main looper. */
    private static boolean requests(Runnable load) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        load.run();
        return !main.isIdle();
    }

    private static int adRequests(AppHomeNewActivity screen) {
        LinearLayout container = new LinearLayout(screen);
        Runnable[] loads = {
                () -> AdManager.Companion.loadSpeedoBannerAd(screen, container),
                () -> AdManager.Companion.loadSpeedoNativeAd(screen, container),
                () -> AdManager.Companion.loadSpeedoInterstitialSplashAd(screen),
                () -> AdManager.Companion.loadSpeedoInterstitialFirstCallAd(screen),
                () -> AdManager.Companion.loadSpeedoInterstitialRegularCallAd(screen)};
        int sent = 0;
        for (Runnable load : loads) {
            if (requests(load)) sent++;
        }
        return sent;
    }

    /** App-open loads that AppOpenAdManager sent and the stand-in answered. */
    private static long appOpenRequests() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(AdManager.Companion.getTAG()).stream()
                .filter(log -> log.msg.startsWith("App Open Failed")).count();
    }

    /** A loaded interstitial whose show fails, reported to its callback as the ad service does. */
    private static class UnshownAd extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(
                    new AdError(0, "not shown", "test")));
        }
    }

    /** The class name of the screen that flow opened, or null. */
    private String opened(Runnable flow) {
        flow.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void drawer(AppHomeNewActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settingsOpenAtOnce(AppHomeNewActivity home, boolean adAllowed) {
        assertEquals(adAllowed, requests(() -> ((NavigationView) home.findViewById(R.id.navigationView))
                .getMenu().performIdentifierAction(R.id.settingsItem, 0)));
        assertEquals(AppCustomizationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void adsLoadUntilRemovedAndNavigationNeverWaits() {
        // The remote settings (the node MySpeedometerApp listens to) allow app-open ads.
        FirebaseDatabase.getInstance().getReference(app.getString(R.string.firebase_node_name))
                .setValue(Collections.singletonMap("-MXgQgPSIz8ZU5C0AKB1", new MediationConfig("app", "open", "banner",
                        "native", "interstitial", "fb-banner", "fb-native", "fb-interstitial", 15000.0, 6000.0,
                        true, false, true, false, 1.0, 7.0, true)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent homeIntent = new Intent(app, AppHomeNewActivity.class);

        // Ads allowed: the app coming to the front asks for an app-open ad, every load sends a request.
        ActivityController<AppHomeNewActivity> first = Robolectric.buildActivity(AppHomeNewActivity.class, homeIntent).setup();
        assertEquals(1, appOpenRequests());
        drawer(first.get(), R.id.removeAdsItem);
        assertTrue(new BillingPreferences(app).shouldPutAds());
        assertEquals(5, adRequests(first.get()));
        settingsOpenAtOnce(first.get(), true);
        first.pause().stop().destroy();

        // The ad removal bought (recorded by the test as the store would answer): no load sends anything.
        TestStore.buy(BillingClient.SkuType.INAPP, "remove_ads", false);
        ActivityController<AppHomeNewActivity> second = Robolectric.buildActivity(AppHomeNewActivity.class, homeIntent).setup();
        drawer(second.get(), R.id.removeAdsItem);
        assertFalse(new BillingPreferences(app).shouldPutAds());
        long appOpens = appOpenRequests();
        second.pause().stop().start();
        assertEquals(appOpens, appOpenRequests());
        assertEquals(0, adRequests(second.get()));
        settingsOpenAtOnce(second.get(), false);
    }

    @Test
    public void aLoadedInterstitialThatCannotShowStillMovesOn() {
        AdManager.Companion.setShouldGiveInterstitialAdmobAd(true);
        SpeedometerInterstitialAds.Companion ads = SpeedometerInterstitialAds.Companion;
        Intent next = new Intent(app, AppCustomizationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String nextName = AppCustomizationActivity.class.getName();
        Activity back = screen(), finishing = screen(), noTime = screen();
        assertNull(opened(() -> ads.showSpeedometerBackingAd(back, new UnshownAd())));
        assertEquals(nextName, opened(() -> ads.showSpeedometerFinishingAd(finishing, new UnshownAd(), next)));
        assertEquals(nextName, opened(() -> ads.showSpeedometerFinishingAdWithoutTime(noTime, new UnshownAd(), next)));
        assertTrue(back.isFinishing() && finishing.isFinishing() && noTime.isFinishing());
        assertEquals(nextName, opened(() -> ads.showSpeedometerMovingAd(screen(), new UnshownAd(), next)));
        assertEquals(nextName, opened(() -> ads.showSpeedometerMovingAdWithoutTime(screen(), new UnshownAd(), next)));
        // A context that is not an Activity cannot show the ad at all.
        assertEquals(nextName, opened(() -> ads.showSpeedometerMovingAd(app, new UnshownAd(), next)));
        assertEquals(nextName, opened(() -> ads.showSpeedometerMovingAdWithoutTime(app, new UnshownAd(), next)));
    }
}
