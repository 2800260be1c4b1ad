/*
 * Robolectric tests that write through the app's Room database and read it back, one test for the
 * trip table and one for the leaderboard table. Each test takes the database through the static
 * getter whenever it needs it. The @After method closes it and empties the static field between
 * tests. Trips get stored ids, so a row is found by its fields; leaderboards keep the id the test
 * chooses.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.data.dao.AppLeaderboardDao;
import app.data.dao.ModelDao;
import app.history.model.AppLeaderboardModel;
import app.history.model.Trip;
import app.history.model.UserInfo;

/**
 * Supplies the simulated Android application context the database is built on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Called at every use rather than kept in a field.
     */
    private MyAppSpeedometerDb db() {
        return MyAppSpeedometerDb.getRoomDatabaseInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db().close();
        // Emptied after close so no closed instance is left in the static field for the next test.
        MyAppSpeedometerDb.myAppDatabase = null;
    }

    private static Trip trip(String start, int max, String unit) {
        // Each trip goes in with id 0 and the test expects a positive stored id; average is max /
        // 2 in integer division, so 80 gives 40.
        return new Trip(0, 31.5, 74.3, start, 31.6, 74.4, "End " + start, 0, max, max / 2,
                1234.5, "1.23", "17-12-2026", "00:10:00", unit);
    }

    /**
     * Sets only fields the leaderboard test reads, plus email, distance and the online flag.
     */
    private static UserInfo user(String name, int max) {
        UserInfo u = new UserInfo();
        u.setUserName(name);
        u.setUserEmail(name + "@mail.test");
        u.setUserMax(max);
        u.setUserDistance("2.5");
        u.setUserOnline(true);
        return u;
    }

    @Test
    public void tripIsWrittenReadBackAndDeletedOneAndAll() {
        ModelDao dao = db().getSpeedometerDao();
        dao.insertSingleModel(trip("Home", 80, "km/h"));
        dao.insertSingleModel(trip("Work", 50, "mph"));

        List<Trip> trips = dao.getAllModels();
        assertEquals(2, trips.size());
        // Row order from getAllModels is not assumed, so the Home trip is picked by start address.
        Trip home = trips.get(0).getStartAddress().equals("Home") ? trips.get(0) : trips.get(1);
        assertTrue(home.getId() > 0);
        // The entity id is long but this lookup takes an int.
        Trip read = dao.getByIdSingleModel((int) home.getId());
        assertEquals("End Home", read.getMyAddress());
        assertEquals(80, read.getMyMaxSpeed());
        // Delta 0.0 demands an exact match; 1234.5 is exactly representable as a double.
        assertEquals(1234.5, read.getMyDistance(), 0.0);
        assertEquals("km/h", read.getSpeedoMeterUnit());

        dao.deleteSingleModel(read);
        // Looking up a deleted id gives null rather than throwing.
        assertNull(dao.getByIdSingleModel((int) home.getId()));
        // Only the Work trip, saved in mph, remains.
        assertEquals("mph", dao.getAllModels().get(0).getSpeedoMeterUnit());

        dao.deleteAllModels();
        assertEquals(0, dao.getAllModels().size());
    }

    @Test
    public void leaderboardKeepsItsUsersAndIsDeletedOneAndAll() {
        AppLeaderboardDao dao = db().getLeaderboardDao();
        // Ann then Bob, stored inside the one leaderboard row; the reads below check order and
        // fields survive storage.
        dao.insertSingleModel(new AppLeaderboardModel(1000L, "17-12-2026",
                Arrays.asList(user("Ann", 90), user("Bob", 70))));
        // A null user list must come back null, not empty.
        dao.insertSingleModel(new AppLeaderboardModel(2000L, "18-12-2026", null));

        AppLeaderboardModel read = dao.getByIdSingleModel(1000);
        assertEquals("17-12-2026", read.getDate());
        assertEquals(2, read.getListUsers().size());
        assertEquals("Bob", read.getListUsers().get(1).getUserName());
        assertEquals(70, read.getListUsers().get(1).getUserMax());
        assertNull(dao.getByIdSingleModel(2000).getListUsers());

        // Deletes by key alone; the 2000 row remains, hence size 1.
        dao.deleteById(1000);
        assertNull(dao.getByIdSingleModel(1000));
        assertEquals(1, dao.getAllModels().size());

        dao.deleteAllModels();
        assertTrue(dao.getAllModels().isEmpty());
    }
}
