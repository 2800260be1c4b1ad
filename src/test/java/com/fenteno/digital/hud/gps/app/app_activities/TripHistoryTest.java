/*
 * Drives the trip history screens under Robolectric against the app's Room database. saveTrips
 * writes two trips through the DAO, openHistory builds the list activity, row lays out the
 * RecyclerView and returns one bound row, and answer checks and clicks the newest confirmation
 * dialog. The first test reads rows and checks the database after each cancelled or confirmed
 * delete. The second follows a row tap into the details activity and reads its figures and its
 * Mapbox markers and camera. The test and the screens share the database singleton, which is
 * closed and cleared after each test.
 */
package com.fenteno.digital.hud.gps.app.app_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenteno.digital.hud.gps.app.R;
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.dao.ModelDao;
import app.history.model.Trip;

/** Saved trips listed newest first, deleted one and all, and one opened on the map. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        // Clears the static field as well as closing the database, so the closed instance is not
        // left in that field for the next test.
        MyAppSpeedometerDb.getRoomDatabaseInstance(app).close();
        MyAppSpeedometerDb.myAppDatabase = null;
    }

    private ModelDao dao() {
        // Looked up on every call rather than kept, so the test always reaches the same singleton
        // the screens use.
        return MyAppSpeedometerDb.getRoomDatabaseInstance(app).getSpeedometerDao();
    }

    /** Trips as the speedometer saves them: ids are the start times. */
    private void saveTrips() {
        // Id 1000 is the older start time, so this kph trip is expected second, at adapter
        // position 2.
        dao().insertSingleModel(new Trip(1000L, 31.5, 74.3, "Mall Road", 31.5225, 74.3, "Canal Bank", 0,
                80, 40, 2.5, "2.50", "16-Dec-2026", "00:03:45", "kph"));
        // Id 2000 is newer, so this mph trip is expected at adapter position 1. Its distance 1.00
        // and max 60 show on the row as 1.00mi and 60mph.
        dao().insertSingleModel(new Trip(2000L, 31.5, 74.3, "Model Town", 31.5145, 74.31, "Gulberg", 0,
                60, 30, 1.0, "1.00", "17-Dec-2026", "00:12:30", "mph"));
    }

    private static View row(AppHistoryActivity history, int position) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Runs pending main-looper work so the rows are bound. findViewHolderForAdapterPosition
        // gives null for an unbound position, and the itemView read would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the newest dialog has another title, so the click cannot land on the wrong dialog.
     * Idling afterwards runs whatever the button posted before the caller checks the database.
     */
    private static void answer(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppHistoryActivity openHistory() {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(AppHistoryActivity.class, new Intent(app, AppHistoryActivity.class))
                .setup().get();
    }

    @Test
    public void historyListsNewestFirstAndDeletesOneAndAllAfterConfirming() {
        saveTrips();
        AppHistoryActivity history = openHistory();
        // With two saved trips the empty placeholder is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.emptyLayout).getVisibility());
        // Rows are read from position 1 on; position 0 is not checked here.
        View first = row(history, 1);
        assertEquals("Trip 1", text(first, R.id.tvName));
        assertEquals("17-Dec-2026", text(first, R.id.tvDate));
        assertEquals("Model Town", text(first, R.id.tvDepartValue));
        assertEquals("Gulberg", text(first, R.id.tvArrivalValue));
        assertEquals("1.00mi", text(first, R.id.tvDistanceValue));
        assertEquals("60mph", text(first, R.id.tvMaximumValue));
        // The kph trip's 2.50 shows with km, so the suffix follows each trip's own unit.
        assertEquals("2.50km", text(row(history, 2), R.id.tvDistanceValue));

        // A cancelled delete keeps the trip; a confirmed one removes it from the list and database.
        first.findViewById(R.id.ivDelete).performClick();
        // Cancelling leaves both trips in the database.
        answer("Delete item ?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, dao().getAllModels().size());
        // The row is fetched again because the adapter may have rebound its rows after the dialog.
        row(history, 1).findViewById(R.id.ivDelete).performClick();
        answer("Delete item ?", DialogInterface.BUTTON_POSITIVE);
        List<Trip> left = dao().getAllModels();
        assertEquals(1, left.size());
        // Only the trip with id 1000 remains, and it has moved up to position 1.
        assertEquals(1000L, left.get(0).getId());
        assertEquals("Mall Road", text(row(history, 1), R.id.tvDepartValue));

        history.findViewById(R.id.ivDeleteAll).performClick();
        answer("Delete History?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, dao().getAllModels().size());
        history.findViewById(R.id.ivDeleteAll).performClick();
        answer("Delete History?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(dao().getAllModels().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.recyclerView).getVisibility());
        // The delete-all icon becomes INVISIBLE rather than GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.ivDeleteAll).getVisibility());

        // A fresh screen reads the now empty database, which shows the deletes were stored and not
        // only displayed.
        AppHistoryActivity reopened = openHistory();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void rowOpensDetailsWithFiguresAndBothEndsOnTheMap() {
        saveTrips();
        AppHistoryActivity history = openHistory();
        row(history, 1).performClick();
        // getNextStartedActivity consumes the intent, so it is read once and then handed on
        // unchanged.
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(AppHistoryDetailsActivity.class.getName(), open.getComponent().getClassName());

        // Building the details screen from that intent gives it whatever extras the history row
        // put there.
        AppHistoryDetailsActivity details = Robolectric.buildActivity(AppHistoryDetailsActivity.class, open)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the list row, the details screen puts a space between figure and unit: 1.00 mi,
        // 60 mph, and an average of 30 mph.
        assertEquals("00:12:30", SpeedometerTripTest.text(details, R.id.tvDurationValue));
        assertEquals("1.00 mi", SpeedometerTripTest.text(details, R.id.tvDistanceValue));
        assertEquals("60 mph", SpeedometerTripTest.text(details, R.id.tvMaximumValue));
        assertEquals("30 mph", SpeedometerTripTest.text(details, R.id.tvAverageValue));

        // A one-element array lets the lambda store the map. It is read straight after
        // getMapAsync, so the check relies on the callback having run by then.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) details.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        // The first marker is the start point (latitude 31.5) labelled with the start place. The
        // second is the end point (longitude 74.31) labelled with the end place.
        assertEquals(31.5, markers.get(0).getPosition().getLatitude(), 0);
        assertEquals("Model Town", markers.get(0).getSnippet());
        assertEquals(74.31, markers.get(1).getPosition().getLongitude(), 0);
        assertEquals("Gulberg", markers.get(1).getSnippet());
        // Fitted to both ends: centred between them and zoomed in from the world view.
        CameraPosition camera = map[0].getCameraPosition();
        // The centre is the midpoint of the two ends: latitude (31.5 + 31.5145) / 2 = 31.50725 and
        // longitude (74.3 + 74.31) / 2 = 74.305. A zoom above 10 shows the camera moved in from
        // the world view.
        assertEquals(31.50725, camera.target.getLatitude(), 1e-4);
        assertEquals(74.305, camera.target.getLongitude(), 1e-9);
        assertTrue(camera.zoom > 10);
    }
}
