/*
 * Writes one record under the app's settings node in Firebase Realtime Database and checks that
 * AdManager's companion takes up its flags, ids and times. It writes twice: first as a
 * MediationConfig object, then as a plain map whose numbers are whole, which must still come out
 * as doubles. Each write is followed by idling the main looper so the change callback has run
 * before the assertions. The test relies on the running application being MySpeedometerApp, which
 * starts listening at start-up.
 */
package com.fenteno.digital.hud.gps.app.app_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenteno.digital.hud.gps.app.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.ads.AdManager;
import app.history.model.MediationConfig;

/**
 * The app (MySpeedometerApp from the manifest) listens to its settings node from start-up;
 * a changed node reaches AdManager through FirebaseModelListener.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    @Test
    public void settingsNodeChangesAdManagerFlagsAndIds() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the manifest's application class nothing would be listening, and every assertion
        // below would fail for an unrelated reason.
        assertTrue(app instanceof MySpeedometerApp);
        // The record sits under the node named by the firebase_node_name string resource.
        DatabaseReference record = FirebaseDatabase.getInstance().getReference()
                .child(app.getString(R.string.firebase_node_name)).child("-MXgQgPSIz8ZU5C0AKB1");
        // The companion holds state shared by the whole app, so values from the first write stay
        // until the second overwrites them.
        AdManager.Companion ads = AdManager.Companion;

        // Flags on, written as the app's own model (as insertModelInDb writes it).
        record.setValue(new MediationConfig("app-1", "open-1", "banner-1", "native-1", "inter-1",
                "fbb-1", "fbn-1", "fbi-1", 20000.0, 8000.0, true, true, true, true, 5.0, 10.0, true));
        // Idling the main looper delivers the change to the listener before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.getHaveGotFirebase());
        assertTrue(ads.getShouldLoadAppOpen() && ads.getShouldShowSplash() && ads.getActiveSubscription()
                && ads.getShouldGiveAdmob() && ads.getShouldControlCtr());
        assertEquals("open-1", ads.getSpeedoAppOpenId());
        assertEquals("banner-1", ads.getSpeedoBannerId());
        assertEquals("inter-1", ads.getSpeedoInterstitialId());
        // 8000.0 is the second double in the constructor, the AdMob interstitial time, not the
        // 20000.0 before it.
        assertEquals(8000.0, ads.getSpeedoInterstitialAdmobTime(), 0);
        assertEquals(50f, ads.getCtrPercentage(), 0);

        // Flags off, written as plain JSON-like values (whole numbers where the model has doubles).
        Map<String, Object> off = new HashMap<>();
        // The map keys must match the model's property names for the values to land in the same
        // fields.
        String[] ids = {"mediationAppId", "mediationAppOpenId", "mediationBannerId", "mediationNativeId",
                "mediationInterstitialId", "mediationFbBannerId", "mediationFbNativeId", "mediationFbInterstitialId"};
        for (String id : ids) off.put(id, id + "-2");
        for (String flag : new String[]{"shouldShowSplash", "activeSubscription", "shouldGiveAdmob",
                "shouldControlCtr", "shouldLoadAppOpen"}) off.put(flag, false);
        // Plain integers where the model has doubles; 30000 must come back as 30000.0 below.
        off.put("interstitialTime", 30000);
        off.put("admobInterstitialTime", 4000);
        off.put("clicksForFb", 3);
        off.put("impressionsForFb", 12);
        // setValue replaces the whole record, so every field of the first write is overwritten
        // rather than merged.
        record.setValue(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.getShouldLoadAppOpen() || ads.getShouldShowSplash() || ads.getActiveSubscription()
                || ads.getShouldGiveAdmob() || ads.getShouldControlCtr());
        assertEquals("mediationAppOpenId-2", ads.getSpeedoAppOpenId());
        assertEquals("mediationBannerId-2", ads.getSpeedoBannerId());
        assertEquals("mediationFbInterstitialId-2", ads.getSpeedoFbInterstitialId());
        assertEquals(30000.0, ads.getSpeedoInterstitialTime(), 0);
        assertEquals(25f, ads.getCtrPercentage(), 0);
    }
}
