package com.fenteno.digital.hud.gps.app.app_activities_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.history.model.MediationConfig;

/** Starting screens the way the app starts them, for the sign-in, hub and premium tests. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The intent that from started last, which must be for type. */
    static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** The home screen's drawer item for speed sharing (the sharing gate). */
    static AppHomeNewActivity sharingFromDrawer() {
        AppHomeNewActivity home = start(AppHomeNewActivity.class);
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.signInItem, 0);
        return home;
    }

    /** The remote settings node that MySpeedometerApp listens to, with activeSubscription as given. */
    static void remoteSettings(boolean activeSubscription) {
        String node = RuntimeEnvironment.getApplication().getString(R.string.firebase_node_name);
        FirebaseDatabase.getInstance().getReference(node).setValue(Collections.singletonMap("-MXgQgPSIz8ZU5C0AKB1",
                new MediationConfig("app", "open", "banner", "native", "interstitial", "fb-banner", "fb-native",
                        "fb-interstitial", 15000.0, 6000.0, true, activeSubscription, true, false, 1.0, 7.0, true)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
