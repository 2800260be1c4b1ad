/*
 * Sends data messages to the app's messaging service the way the system delivers a messaging
 * event, then reads back the notification posted under id 1. deliver builds and runs each message,
 * text inflates one of the notification's RemoteViews to read a TextView, and opens reports the
 * action and data of the intent a tap would fire. The picture addresses given cannot be loaded in
 * the test, so the checks show that posting does not depend on them, nor on an app_url being
 * present.
 */
package com.fenteno.digital.hud.gps.app.app_services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenteno.digital.hud.gps.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A promotional message delivered to AppFirebaseMessagingService becomes a custom
 * notification that opens the message's app_url; pictures that cannot be had leave it posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoPushTest {

    /**
     * Each test gets a fresh Robolectric application, so the notification state read below starts
     * empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * data holds alternating keys and values; an odd count makes data[i + 1] throw
     * ArrayIndexOutOfBoundsException. For example, ("title", "Tip") puts one extra, title = Tip.
     */
    private Notification deliver(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        // Resolving the implicit intent first proves the manifest routes the messaging action to
        // this service; building the class directly would pass even if it were not registered.
        assertEquals(AppFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // The intent is made explicit only after the check, so the service built below receives
        // the same extras it was resolved with.
        message.setClassName(app, AppFirebaseMessagingService.class.getName());
        // The notification is read as soon as startCommand returns, so it must already be posted
        // by then; a second deliver reads whatever replaced the first under the same id.
        Robolectric.buildService(AppFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * The views are applied into a throwaway FrameLayout parent; an id missing from the layout
     * gives a null view and a NullPointerException here.
     */
    private String text(RemoteViews views, int id) {
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    /**
     * getSavedIntent returns the intent the PendingIntent wraps; the result is its action, a
     * space, then its data string, the app_url.
     */
    private static String opens(Notification shown) {
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        return open.getAction() + " " + open.getDataString();
    }

    @Test
    public void messageBecomesNotificationOpeningItsLink() {
        // Picture addresses that cannot be loaded here.
        Notification shown = deliver("title", "New: Compass", "short_desc", "Find north fast",
                "app_url", "market://details?id=compass.app", "icon", "icon.png", "feature", "feature.png");
        assertEquals(R.layout.layout_fcm_notification_collapsed, shown.contentView.getLayoutId());
        assertEquals(R.layout.layout_fcm_notification_expanded, shown.bigContentView.getLayoutId());
        // Title is read from the collapsed layout and text from the expanded one here, and the
        // other way round for the second message, so both layouts must carry both fields.
        assertEquals("New: Compass", text(shown.contentView, R.id.title));
        assertEquals("Find north fast", text(shown.bigContentView, R.id.text));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=compass.app", opens(shown));

        // No pictures named at all: still posted, replacing the first.
        shown = deliver("title", "Level", "short_desc", "A bubble level", "app_url", "https://example.com/level");
        assertEquals("Level", text(shown.bigContentView, R.id.title));
        assertEquals("A bubble level", text(shown.contentView, R.id.text));
        assertEquals(Intent.ACTION_VIEW + " https://example.com/level", opens(shown));
    }

    @Test
    public void messageWithoutLinkIsStillShown() {
        // No app_url is sent, so only the texts are checked and opens is not called.
        Notification shown = deliver("title", "Tip", "short_desc", "Hold the phone level");
        assertEquals("Tip", text(shown.contentView, R.id.title));
        assertEquals("Hold the phone level", text(shown.bigContentView, R.id.text));
    }
}
