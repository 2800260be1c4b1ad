/*
 * Tests speed-sharing rooms end to end against the local room server that Host starts before each
 * test and stops after it. One user works through the app's screens, while the others are played
 * by post, which sends the HTTP calls their phones would. Helpers register users, join rooms,
 * share positions, find shown dialogs and popup items, and run the main looper clock so the room
 * screens' timers and channel updates appear; waitFor polls until a condition holds. The screens
 * read the token and sign-in flag that signIn writes to ServerPrefsHelper.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity;
import com.fenteno.digital.hud.gps.app.app_services.SharingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import app.callback.CompletionListener;
import app.dialogs.AdminRemoveUserDialog;
import app.dialogs.ExitSharingAdminDialog;
import app.dialogs.ExitSharingDialog;
import app.dialogs.JoinRoomDialog;
import app.dialogs.JoinSharingRoomDialog;
import app.dialogs.RoomEndedDialog;
import app.dialogs.RoomNameDialog;
import app.dialogs.ShareRoomLinkDialog;
import app.dialogs.UserRemovedDialog;
import app.util.DeepLinkGenerator;
import app.util.ServerPrefsHelper;
import roomserver.RoomServer;
import testsupport.Host;

/**
 * Rooms on the server replacement: the app's screens for one user, HTTP calls for the others.
 * The admin's room screen reads System.currentTimeMillis(); instrumented, it follows the looper
 * clock. The config also gives these tests their own sandbox, in which Host sets up Retrofit's
 * main-thread callbacks before anything else loads Retrofit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenteno.digital.hud.gps.app.app_activities_new.AppSpeedRoomServerActivity")
public class RoomTest {

    /**
     * Each exit path is checked by comparing the started activity's class name with this one.
     */
    private static final String BOARD = AppLeaderboardActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServerPrefsHelper prefs = new ServerPrefsHelper(app);
    private RoomServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
        // Location is granted up front so room screens start without a permission prompt, except
        // where a test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // commit writes the intro flag synchronously, before any screen reads it.
        app.getSharedPreferences("showcasePreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("shouldShowIntroScreen1", false).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Another user's phone: a POST to the room server with that user's token. */
    static JsonObject post(String path, String token, String query) {
        try {
            // The server listens on port 8085 of the loopback address. Parameters go in the query
            // string and there is no body.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8085/" + path + "?" + query).openConnection();
            c.setRequestMethod("POST");
            // Registration sends no token, so the header is optional.
            if (token != null) c.setRequestProperty("Authorization", token);
            // Error replies are read from the error stream, so a refusal still parses as a JSON
            // object the test can inspect.
            byte[] body = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any I/O or parse failure fails the test at once instead of surfacing as a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    static String register(String name) {
        // The email is the name plus @mail.test, the form the kick call later uses to remove a
        // member.
        return post("register_user", null, "userEmail=" + name + "@mail.test&password=pw&userName=" + name)
                .get("token").getAsString();
    }

    /** What that user's SharingService sends; the room's channel hears of it. */
    static void share(String token, double lat, double lng) {
        // Only the position changes between calls; the other figures are fixed.
        post("update_attrs", token, "userSpeed=20&userLatitude=" + lat + "&userLongitude=" + lng
                + "&speedUnit=kph&userMax=60&userAvg=10&userDistance=1.5&userTime=12:00&userOnline=1");
    }

    private static boolean roomExists(String token, int id) {
        return post("room_existance", token, "room_id=" + id).get("result").getAsBoolean();
    }

    private static int members(String token) {
        // Always asks about room 1, the room most tests use.
        return post("check_existance", token, "room_id=1").get("total").getAsInt();
    }

    private void signIn(String token) {
        // Writing the token and flag directly puts the screens in a signed-in state without going
        // through sign-in.
        prefs.setSignUpToken(token);
        prefs.setUserSignedInStatus(true);
    }

    private static int rows(Activity screen) {
        // Counts adapter items, so it sees a change as soon as the adapter holds it, before any
        // layout.
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static View row(Activity screen, int position) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Without a window the list never lays out, and findViewHolderForAdapterPosition would
        // give null. Measuring and laying it out at 1000 by 4000 pixels binds view holders for the
        // first rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps an item of the PowerMenu popup that is showing. */
    private static void tapMenuItem(int position) {
        // The popup appears through posted work, so the looper is idled before the windows are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = listIn(root);
            if (list != null && list.isShown()) {
                // The item's view comes from the list's own adapter, and the position doubles as
                // the item id.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                return;
            }
        }
        throw new AssertionError("no menu showing");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Searches child views depth first and returns the first ListView it meets.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the newest dialog down returns the latest one of that type still showing,
        // skipping dismissed ones.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        throw new AssertionError(type.getSimpleName() + " not showing");
    }

    /** Lets the room's other threads run for a while with the main looper held. */
    private static void pause() {
        try {
            // Real time passes while the main looper does not run, so anything posted to the UI
            // thread stays queued. Tests use this to show that a change has not yet reached the
            // list.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the room clock until the admin's screen has subscribed and its timer ticks. */
    private static ActivityController<AppSpeedRoomServerActivity> subscribed(Intent intent) {
        ActivityController<AppSpeedRoomServerActivity> c =
                Robolectric.buildActivity(AppSpeedRoomServerActivity.class, intent).setup();
        waitFor("the room timer", () -> {
            // Each poll moves the looper clock 600 ms. The duration text contains " : " only once
            // the timer has ticked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return text(c.get().findViewById(R.id.tvDuration)).contains(" : ");
        });
        return c;
    }

    @Test
    public void adminCreatesRoomSharesLinkRemovesMemberAndEndsIt() {
        String ann = register("Ann");
        String bob = register("Bob");
        signIn(ann);
        AppSharingActivity hub = Robolectric.buildActivity(AppSharingActivity.class).setup().get();
        hub.findViewById(R.id.cvShareLoc).performClick();
        RoomNameDialog name = shown(RoomNameDialog.class);
        ((EditText) name.findViewById(R.id.etRoomName)).setText("Ride");
        name.findViewById(R.id.cvDone).performClick();
        // The intent the hub started leads to the room screen, whose header shows the name typed
        // in the dialog.
        ActivityController<AppSpeedRoomServerActivity> c = subscribed(shadowOf(hub).getNextStartedActivity());
        AppSpeedRoomServerActivity room = c.get();
        assertEquals("Ride", text(room.findViewById(R.id.tvHeader)));

        // The count is taken before the other user joins, so the queued update can be told apart.
        int before = rows(room);
        post("join_room", bob, "room_id=1");
        // The channel's event arrives on the socket thread; the grid's list changes on the UI thread.
        pause();
        // After the pause the grid is unchanged, since the channel's change is still waiting on
        // the UI thread.
        assertEquals(before, rows(room));
        waitFor("Bob in the grid", () -> rows(room) == 2);
        // The admin stays in the first row and the joined user fills the second.
        assertEquals("Ann", text(row(room, 0).findViewById(R.id.tvUserNameOne)));

        room.findViewById(R.id.layoutInvitation).performClick();
        ShareRoomLinkDialog share = shown(ShareRoomLinkDialog.class);
        String link = text(share.findViewById(R.id.tvDetails2));
        assertTrue(link, link.contains("speedometer7441"));
        // Copying puts exactly the shown link on the clipboard.
        share.findViewById(R.id.ivDetails2).performClick();
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        share.findViewById(R.id.ivDone).performClick();
        // Done starts a chooser whose wrapped intent carries the link as its text.
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        room.findViewById(R.id.ivPopUp).performClick();
        tapMenuItem(0);
        // The first menu item shows the refresh loader, which is gone after 1600 ms of looper
        // time.
        assertEquals(View.VISIBLE, room.findViewById(R.id.loaderRefresh).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, room.findViewById(R.id.loaderRefresh).getVisibility());

        row(room, 1).findViewById(R.id.ivPopUpUserOne).performClick();
        // In a member's row menu the second item removes that member, after which the server no
        // longer counts them in room 1.
        tapMenuItem(1);
        shown(AdminRemoveUserDialog.class).findViewById(R.id.cvDone).performClick();
        waitFor("Bob removed", () -> rows(room) == 1);
        assertFalse(post("check_existance", bob, "room_id=1").get("User").getAsBoolean());

        room.findViewById(R.id.ivBack).performClick();
        // The first exit choice ends the room: the board opens and, once the screen is destroyed,
        // room 1 no longer exists on the server.
        shown(ExitSharingAdminDialog.class).findViewById(R.id.cvFirstExit).performClick();
        assertEquals(BOARD, started(room));
        c.pause().stop().destroy();
        waitFor("the room ended", () -> !roomExists(ann, 1));
    }

    @Test
    public void keepingTheRoomLeavesOnlyTheAdminAndRoomsEndAfterTenMinutes() {
        String ann = register("Ann");
        String bob = register("Bob");
        signIn(ann);
        Intent intent = new Intent(app, AppSpeedRoomServerActivity.class);
        ActivityController<AppSpeedRoomServerActivity> kept = subscribed(intent);
        post("join_room", bob, "room_id=1");
        // Turning the phone keeps the screen, and Ann in her room.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the screen; a member count still at 2 shows the admin
        // stayed in the room through it.
        kept.configurationChange(turned);
        pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, members(bob));
        kept.get().findViewById(R.id.ivBack).performClick();
        // The second exit choice takes the admin out while room 1 lives on, so the count drops to
        // 1 with the member still in it.
        shown(ExitSharingAdminDialog.class).findViewById(R.id.cvSecondExit).performClick();
        kept.pause().stop().destroy();
        waitFor("Ann gone, Bob still in room 1", () -> members(bob) == 1);

        // A half-hour time zone must not shift the elapsed time.
        TimeZone zone = TimeZone.getDefault();
        // A zone offset by a half hour from UTC checks that the shown duration does not depend on
        // the local offset. The old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The same intent creates a new room, which the server numbers 2.
            ActivityController<AppSpeedRoomServerActivity> c = subscribed(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
            // Nine minutes of looper time give a duration starting 00 : 09 and no end dialog yet.
            waitFor("9 minutes", () -> text(c.get().findViewById(R.id.tvDuration)).startsWith("00 : 09 : "));
            assertFalse(ShadowDialog.getLatestDialog() instanceof RoomEndedDialog);
            // One more minute reaches the ten-minute limit, and the end dialog appears with that
            // text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            waitFor("the room end", () -> ShadowDialog.getLatestDialog() instanceof RoomEndedDialog);
            RoomEndedDialog ended = shown(RoomEndedDialog.class);
            assertEquals("Room time of 10 minutes has been completed.", text(ended.findViewById(R.id.tvDetails)));
            // Allowing the end dialog opens the board, and destroying the screen ends room 2 on
            // the server.
            ended.findViewById(R.id.cvAllow).performClick();
            assertEquals(BOARD, started(c.get()));
            c.pause().stop().destroy();
            waitFor("room 2 ended", () -> !roomExists(ann, 2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Ann's room 1, made on her phone, and the invite link her app makes for it. */
    private String annRoomLink(String ann) {
        // The admin's room is made over HTTP; the tests rely on it being room 1 on the server
        // started for this test.
        post("create_room", ann, "room_name=Ride");
        String[] link = new String[1];
        // The link comes back through the listener. A failure leaves the slot null, so the waitFor
        // below never succeeds.
        DeepLinkGenerator.Companion.getInstance().generateDeepLinkForLogin(app, 1, new CompletionListener() {
            @Override
            public void onComplete(boolean isSuccess, String message) {
                link[0] = message;
            }

            @Override
            public void onFailed(boolean isConnectionIssue) {
            }
        });
        waitFor("the link", () -> link[0] != null);
        return link[0];
    }

    /** The member's room screen, once Ann's shared position reaches it over the channel. */
    private ActivityController<AppSpeedRoomInvitedServerActivity> joinAs(String token, Intent intent, String ann) {
        signIn(token);
        // The screen starts SharingService, which the system then lists as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SharingService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        ActivityController<AppSpeedRoomInvitedServerActivity> c =
                Robolectric.buildActivity(AppSpeedRoomInvitedServerActivity.class, intent).setup();
        waitFor("both in the member's grid", () -> {
            // The admin's position is sent on every poll until the channel delivers one, which
            // puts both users in the member's grid.
            share(ann, 48.1, 11.5);
            return rows(c.get()) == 2;
        });
        return c;
    }

    private ActivityController<AppSpeedRoomInvitedServerActivity> bobInAnnsRoom(String ann, String bob) {
        post("create_room", ann, "room_name=Ride");
        // The member shares first, so the server holds a position for them before their screen
        // opens.
        share(bob, 52.5, 13.4);
        // The "Model" extra is the room id as text.
        return joinAs(bob, new Intent(app, AppSpeedRoomInvitedServerActivity.class).putExtra("Model", "1"), ann);
    }

    @Test
    public void memberPastesTheInviteJoinsAndLeaves() {
        String ann = register("Ann");
        String bob = register("Bob");
        String link = annRoomLink(ann);
        signIn(bob);
        AppSharingActivity hub = Robolectric.buildActivity(AppSharingActivity.class).setup().get();
        hub.findViewById(R.id.cvSeeLoc).performClick();
        JoinSharingRoomDialog join = shown(JoinSharingRoomDialog.class);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A link on another host is refused with a toast, and the field stays empty.
        clipboard.setText("https://example.com/?userId=1&ofl=https://example.com");
        join.findViewById(R.id.ivDetails2).performClick();
        join.findViewById(R.id.ivDone).performClick();
        assertEquals("Invalid Link.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(join.findViewById(R.id.etSharingId)));
        ShadowToast.reset();
        // The expected host without the rest of the generated link is refused too, once the posted
        // check has run.
        clipboard.setText("https://speedometer7441.page.link/?userId=1");
        join.findViewById(R.id.ivDetails2).performClick();
        join.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Link.", ShadowToast.getTextOfLatestToast());

        clipboard.setText(link);
        join.findViewById(R.id.ivDetails2).performClick();
        join.findViewById(R.id.ivDone).performClick();
        // The second done button appears only after the room has been checked with the server.
        waitFor("the room checked", () -> join.findViewById(R.id.ivDoneSecond).getVisibility() == View.VISIBLE);
        join.findViewById(R.id.ivDoneSecond).performClick();
        Intent toRoom = shadowOf(hub).getNextStartedActivity();
        assertEquals("1", toRoom.getStringExtra("Model"));

        ActivityController<AppSpeedRoomInvitedServerActivity> c = joinAs(bob, toRoom, ann);
        // A third user joins while the member's screen is open. After the pause the grid still
        // shows 2 rows, and 3 once the update runs.
        post("join_room", register("Cy"), "room_id=1");
        pause();
        assertEquals(2, rows(c.get()));
        waitFor("Cy in the member's grid", () -> rows(c.get()) == 3);
        c.get().findViewById(R.id.ivBack).performClick();
        // The member's exit opens the board. Destroying the screen leaves the admin and the third
        // user, 2 members.
        shown(ExitSharingDialog.class).findViewById(R.id.ivDone).performClick();
        assertEquals(BOARD, started(c.get()));
        c.pause().stop().destroy();
        waitFor("Bob left", () -> members(ann) == 2);
    }

    @Test
    public void incomingLinkOpensTheJoinDialogAndAFullRoomIsRefused() {
        String ann = register("Ann");
        String bob = register("Bob");
        String link = annRoomLink(ann);
        String last = null;
        // Four more users join the admin's room, giving the five members at which the member is
        // refused.
        for (String name : new String[] {"Cy", "Di", "Ed", "Flo"}) {
            last = register(name);
            post("join_room", last, "room_id=1");
        }
        signIn(bob);
        // The ACTION_VIEW intent for the link resolves to the home screen, which checks the room
        // and shows the refusal toast.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        assertEquals(AppHomeNewActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(AppHomeNewActivity.class, view).setup();
        waitFor("5 members refused", () -> "Room has reached maximum users count.\nPlease try again later."
                .equals(ShadowToast.getTextOfLatestToast()));

        // Once one member has left, the same link shows the join dialog, and its done button
        // starts the member's room screen for room 1.
        post("leave_room", last, "");
        AppHomeNewActivity home = Robolectric.buildActivity(AppHomeNewActivity.class, view).setup().get();
        waitFor("the join dialog", () -> ShadowDialog.getLatestDialog() instanceof JoinRoomDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).getVisibility() == View.VISIBLE);
        shown(JoinRoomDialog.class).findViewById(R.id.ivDone).performClick();
        Intent toRoom = shadowOf(home).getNextStartedActivity();
        assertEquals(AppSpeedRoomInvitedServerActivity.class.getName(), toRoom.getComponent().getClassName());
        assertEquals("1", toRoom.getStringExtra("Model"));
    }

    @Test
    public void removedMemberIsTold() {
        String ann = register("Ann");
        ActivityController<AppSpeedRoomInvitedServerActivity> c = bobInAnnsRoom(ann, register("Bob"));
        // The admin removes the member by email, the registered name plus @mail.test.
        post("kick", ann, "userEmail=Bob@mail.test");
        waitFor("the removal", () -> {
            // Each poll moves the looper clock one second so the removal can reach the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog() instanceof UserRemovedDialog;
        });
        shown(UserRemovedDialog.class).findViewById(R.id.cvAllow).performClick();
        assertEquals(BOARD, started(c.get()));
        c.pause().stop().destroy();
    }

    @Test
    public void aDroppedConnectionKeepsTheMembersTimer() throws Exception {
        String ann = register("Ann");
        ActivityController<AppSpeedRoomInvitedServerActivity> c = bobInAnnsRoom(ann, register("Bob"));
        // Three seconds of real time pass in the room before the server is restarted.
        Thread.sleep(3000);
        server.stop();
        server.start();
        // The grid reaching 3 rows, from the new member's join and the admin's repeated shares,
        // shows the channel has reconnected.
        post("join_room", register("Cy"), "room_id=1");
        waitFor("the channel back", () -> {
            share(ann, 48.1, 11.5);
            return rows(c.get()) == 3;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor("a tick", () -> text(c.get().findViewById(R.id.tvDuration)).contains(" : "));
        String timer = text(c.get().findViewById(R.id.tvDuration));
        // The last space-separated field of the timer is its seconds. A value of at least 3 means
        // the timer kept counting from before the drop instead of restarting.
        assertTrue(timer, Integer.parseInt(timer.substring(timer.lastIndexOf(' ') + 1)) >= 3);
        c.pause().stop().destroy();
    }

    @Test
    public void memberWhoseSharingStopsIsSentToTheBoardOnce() {
        ActivityController<AppSpeedRoomInvitedServerActivity> c = bobInAnnsRoom(register("Ann"), register("Bob"));
        // Emptying the running-services list makes SharingService appear stopped to the member's
        // screen.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        waitFor("the room destroyed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(c.get()).peekNextStartedActivity() != null;
        });
        // The screen shows a toast starting with Room is Destroyed. and opens the board.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Room is Destroyed."));
        assertEquals(BOARD, started(c.get()));
        // Four rounds of looper time and real time give the screen chances to act again. No
        // further started activity shows it sent the member to the board only once.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    @Test
    public void refusedLocationIsNotAskedForAgainOnReturn() {
        signIn(register("Ann"));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<AppSpeedRoomServerActivity> c =
                Robolectric.buildActivity(AppSpeedRoomServerActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // The room screen asks for location with request code 2.
        assertEquals(2, asked.requestCode);
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // After both permissions are refused and the screen is paused and resumed, no new request
        // may be made: the last request stays the same object.
        c.get().onRequestPermissionsResult(2, asked.requestedPermissions, refused);
        c.pause().resume();
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
        c.pause().stop().destroy();
    }

    @Test
    public void roomMapShowsEveryMemberAndFitsTheCamera() {
        ActivityController<AppSpeedRoomInvitedServerActivity> c = bobInAnnsRoom(register("Ann"), register("Bob"));
        c.get().findViewById(R.id.ivPopUp).performClick();
        // The second item of the member's menu opens the room map.
        tapMenuItem(1);
        AppRoomMapTrackingActivity map = Robolectric.buildActivity(AppRoomMapTrackingActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        MapboxMap[] ready = new MapboxMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> ready[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // There is one marker per member, and the first is titled with the member's name.
        assertEquals(2, ready[0].getMarkers().size());
        assertEquals("Bob", ready[0].getMarkers().get(0).getTitle());
        LatLng target = ready[0].getCameraPosition().target;
        // The camera target lies strictly between the two shared positions, latitude 48.1 to 52.5
        // and longitude 11.5 to 13.4, so the camera was fitted to both.
        assertTrue(target.getLatitude() > 48.1 && target.getLatitude() < 52.5);
        assertTrue(target.getLongitude() > 11.5 && target.getLongitude() < 13.4);
        c.pause().stop().destroy();
    }
}
