/*
 * Tests the leaderboard shown after a room, and the saved history of boards. room() builds three
 * users whose name, max, average and distance each give a different order. checkSorting taps each
 * header and the sort dialog and reads the three rows through RoomTest.row, on both the live board
 * and the history viewer. The live board saves its list to the Room database on back, and the
 * history screen lists, opens and deletes saved boards. After each test the database singleton is
 * closed and its static field cleared.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new;

import static com.fenteno.digital.hud.gps.app.app_activities_new.RoomTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.dao.AppLeaderboardDao;
import app.history.model.AppLeaderboardModel;
import app.history.model.UserInfo;

/** The board after a room, its history and the history viewer. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        MyAppSpeedometerDb.getRoomDatabaseInstance(app).close();
        // Clearing the static field after closing keeps the closed instance from carrying into the
        // next test.
        MyAppSpeedometerDb.myAppDatabase = null;
    }

    /**
     * Every user gets kph, so only names and figures differ.
     */
    private static UserInfo user(String name, int max, int avg, String distance) {
        UserInfo u = new UserInfo();
        u.setUserName(name);
        u.setUserMax(max);
        u.setUserAvg(avg);
        u.setUserDistance(distance);
        u.setSpeedUnit("kph");
        return u;
    }

    /** Name, max, average and distance each give another order; "12.5" must rank above "9.0". */
    private static ArrayList<UserInfo> room() {
        // By name the order is Ann, Bob, Cy. Max 120, 90, 60 gives Cy, Ann, Bob, and average 50,
        // 40, 30 gives Bob, Cy, Ann. Distance 12.5, 9.0, 2.0 gives Ann, Cy, Bob, which only a
        // numeric comparison of the strings yields.
        return new ArrayList<>(Arrays.asList(user("Cy", 120, 40, "9.0"), user("Ann", 90, 30, "12.5"),
                user("Bob", 60, 50, "2.0")));
    }

    private static List<String> names(Activity board) {
        List<String> names = new ArrayList<>();
        // Reads exactly positions 0 to 2, one per user.
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) row(board, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static void checkSorting(Activity board) {
        // The board opens sorted by name.
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), names(board));
        board.findViewById(R.id.tvMaxSpeed).performClick();
        assertEquals(Arrays.asList("Cy", "Ann", "Bob"), names(board));
        board.findViewById(R.id.tvAvgSpeed).performClick();
        assertEquals(Arrays.asList("Bob", "Cy", "Ann"), names(board));
        board.findViewById(R.id.tvDistance).performClick();
        assertEquals(Arrays.asList("Ann", "Cy", "Bob"), names(board));
        board.findViewById(R.id.tvName).performClick();
        // After going back to name order, the sort dialog's first option gives the same order as
        // the max header.
        board.findViewById(R.id.ivSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutFirst).performClick();
        assertEquals(Arrays.asList("Cy", "Ann", "Bob"), names(board));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmed dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardSortsAndIsSavedToHistoryOnBack() {
        // The users are passed in as the "Model" extra.
        AppLeaderboardActivity board = Robolectric.buildActivity(AppLeaderboardActivity.class,
                new Intent(app, AppLeaderboardActivity.class).putExtra("Model", room())).setup().get();
        checkSorting(board);

        // Back both opens the hub and saves the board.
        board.findViewById(R.id.ivBack).performClick();
        assertEquals(AppSharingActivity.class.getName(),
                shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        List<AppLeaderboardModel> saved = MyAppSpeedometerDb.getRoomDatabaseInstance(app).getLeaderboardDao().getAllModels();
        assertEquals(1, saved.size());
        // The first saved user, Cy, heads both the passed list and the last shown order, so this
        // check does not tell the two apart.
        assertEquals("Cy", saved.get(0).getListUsers().get(0).getUserName());
    }

    @Test
    public void historyShowsNewestFirstOpensSortsAndDeletesOneThenAll() {
        AppLeaderboardDao dao = MyAppSpeedometerDb.getRoomDatabaseInstance(app).getLeaderboardDao();
        // The older record (id 1000) holds only the first two users. The newer one (2000) holds
        // all three, so its row reads Total Users 3 and it comes first, at position 1.
        dao.insertSingleModel(new AppLeaderboardModel(1000L, "01-Dec-2026", room().subList(0, 2)));
        dao.insertSingleModel(new AppLeaderboardModel(2000L, "17-Dec-2026", room()));
        AppLeaderboardHistoryActivity history =
                Robolectric.buildActivity(AppLeaderboardHistoryActivity.class).setup().get();
        assertEquals("17-Dec-2026", ((TextView) row(history, 1).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Total Users 3", ((TextView) row(history, 1).findViewById(R.id.tvUsers)).getText().toString());
        assertEquals("01-Dec-2026", ((TextView) row(history, 2).findViewById(R.id.tvDate)).getText().toString());

        row(history, 1).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        // The viewer opened from the newer record has all three users, so the same sort checks
        // apply.
        checkSorting(Robolectric.buildActivity(AppLeaderboardHistoryViewerActivity.class, open).setup().get());

        row(history, 1).findViewById(R.id.ivDelete).performClick();
        // Deleting the newest record leaves the older one, which moves up to position 1.
        confirm();
        assertEquals(1, dao.getAllModels().size());
        assertEquals("01-Dec-2026", ((TextView) row(history, 1).findViewById(R.id.tvDate)).getText().toString());
        history.findViewById(R.id.ivDeleteAll).performClick();
        confirm();
        assertTrue(dao.getAllModels().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyLayout).getVisibility());
    }
}
