/*
 * Shows one saved trip: its duration, distance and maximum and average speed as text, and its
 * start and end points on a Mapbox map. The Trip arrives as the "Model" extra, and initViews
 * copies its coordinates into four fields before any map code runs. The map path is asynchronous:
 * getMapAsync leads to onMapReady, which loads a style. The style callback calls drawMarkers,
 * which then calls animateBothLocations to fit the camera to both points.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.fenteno.digital.hud.gps.app.R
import app.ads.AdManager
import app.history.model.Trip
import app.util.SavingHelper
import app.util.ThemeHelper
import kotlin.math.max
import kotlin.math.min

class AppHistoryDetailsActivity : AppCompatActivity(), View.OnClickListener, OnMapReadyCallback {

    /**
     * Set once in initViews from the "Model" extra; the text views and the marker snippets all
     * read it.
     */
    private lateinit var modelReceived: Trip
    /**
     * These hold the start and end coordinates; the end point comes from myLatitude and
     * myLongitude. They are filled in initViews, which runs before the map is created.
     */
    private var startLat: Double = 0.0
    private var startLng: Double = 0.0
    private var endLat: Double = 0.0
    private var endLng: Double = 0.0

    private lateinit var mapView: MapView
    /**
     * Null until onMapReady supplies the map; drawMarkers and animateBothLocations skip their map
     * calls while it is null.
     */
    private var mapBoxMap: MapboxMap? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.setActivityThemeFromPreferences(this)

        setContentView(R.layout.activity_app_history_details)

        initViews()

        initMapBoxMap(savedInstanceState)

        initAppBannerAd()
    }

    private fun initViews() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        // This must run before setSpeedometerViews and before the map code, since both read
        // modelReceived and the coordinates.
        modelReceived = intent.getParcelableExtra("Model")!!

        startLat = modelReceived.startLatitude
        startLng = modelReceived.startLongitude
        endLat = modelReceived.myLatitude
        endLng = modelReceived.myLongitude

        setSpeedometerViews()
    }

    private fun setSpeedometerViews() {

        val txtDuration = findViewById<TextView>(R.id.tvDurationValue)
        txtDuration.text = modelReceived.duration

        val txtDistance = findViewById<TextView>(R.id.tvDistanceValue)
        // The unit comes from the trip's own stored speed unit.
        txtDistance.text = modelReceived.myDistanceString + " " + getDistanceUnitFromSpeedUnit(
            modelReceived.speedoMeterUnit
        )

        val txtMax = findViewById<TextView>(R.id.tvMaximumValue)
        txtMax.text = modelReceived.myMaxSpeed.toString() + " " + modelReceived.speedoMeterUnit

        val txtAvg = findViewById<TextView>(R.id.tvAverageValue)
        txtAvg.text = modelReceived.myAvgSpeed.toString() + " " + modelReceived.speedoMeterUnit

    }

    /**
     * Maps a speed-unit constant to the matching distance-unit constant, e.g. SPEED_UNIT_MPH gives
     * DISTANCE_UNIT_MPH. A string that matches none of the three cases falls back to
     * DISTANCE_UNIT_KPH.
     */
    private fun getDistanceUnitFromSpeedUnit(speedUnit: String): String {
        var distanceUnit: String = SavingHelper.DISTANCE_UNIT_KPH
        when (speedUnit) {
            SavingHelper.SPEED_UNIT_MPH -> {
                distanceUnit = SavingHelper.DISTANCE_UNIT_MPH
            }
            SavingHelper.SPEED_UNIT_KPH -> {
                distanceUnit = SavingHelper.DISTANCE_UNIT_KPH
            }
            SavingHelper.SPEED_UNIT_KNOT -> {
                distanceUnit = SavingHelper.DISTANCE_UNIT_KNOT
            }
        }
        return distanceUnit
    }

    /**
     * mapView.onCreate gets the saved bundle before getMapAsync is called; any exception is caught
     * and ignored.
     */
    private fun initMapBoxMap(bundle: Bundle?) {
        try {
            mapView = findViewById(R.id.mapView)
            mapView.onCreate(bundle)

            // Use the map right away if it is ready, otherwise wait for the callback
            mapView.getMapAsync(this)
        } catch (e: Exception) {
        }
    }

    private fun initAppBannerAd() {
        try {
            val container = findViewById<LinearLayout>(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this, container)
        } catch (e: Exception) {
        }
    }

    /**
     * Only the back icon is handled; any other view, or null, matches no branch and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Keeps the map for later calls; markers are drawn only from the style-loaded callback.
     */
    override fun onMapReady(mapBoxMap: MapboxMap) {
        this.mapBoxMap = mapBoxMap
        try {
            mapBoxMap.setStyle("mapbox://styles/mapbox/dark-v10", object : Style.OnStyleLoaded {
                override fun onStyleLoaded(style: Style) {
                    drawMarkers()
                }
            })

        } catch (e: Exception) {
        }

    }

    /**
     * Clears the existing annotations so repeated calls don't stack markers, then adds start and
     * end markers with their addresses as snippets. animateBothLocations runs afterwards even if
     * drawing threw.
     */
    private fun drawMarkers() {
        try {
            IconFactory.getInstance(this).defaultMarker()

            val map: MapboxMap? = mapBoxMap
            if (map != null) {
                map.clear()

                // Start point marker
                map.addMarker(MarkerOptions().position(LatLng(startLat, startLng)).snippet(modelReceived.startAddress))

                // End point marker
                map.addMarker(MarkerOptions().position(LatLng(endLat, endLng)).snippet(modelReceived.myAddress))

            }

        } catch (e: Exception) {
        }
        animateBothLocations()
    }

    /**
     * Builds bounds around both points and animates the camera to them with padding 30 over 4500
     * ms. Example: start (10, 20) and end (5, 30) give latitudes 5 to 10 and longitudes 20 to 30,
     * so the call is LatLngBounds.from(10, 30, 5, 20), which takes north, east, south, west.
     */
    private fun animateBothLocations() {
        val startLatLng = LatLng(
            startLat,
            startLng
        )
        val endLatLng = LatLng(endLat, endLng)

        val latLngList = arrayListOf(startLatLng, endLatLng)

        if (latLngList.size < 2) throw InvalidLatLngBoundsException(latLngList.size)
        // Each bound starts at the opposite extreme, so the first coordinate replaces it.
        var minLatitude = 90.0
        var maxLatitude = -90.0
        var minLongitude = Double.MAX_VALUE
        var maxLongitude = -Double.MAX_VALUE
        for (coordinate in latLngList) {
            val latitude = coordinate.latitude
            val longitude = coordinate.longitude
            minLongitude = min(minLongitude, longitude)
            maxLatitude = max(maxLatitude, latitude)

            maxLongitude = max(maxLongitude, longitude)
            minLatitude = min(minLatitude, latitude)
        }
        val latLngBounds = LatLngBounds.from(maxLatitude, maxLongitude, minLatitude, minLongitude)
        try {
            mapBoxMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(latLngBounds, 30), 4500
            )
        } catch (e: Exception) {
        }
    }

    /**
     * MapView needs each activity lifecycle event forwarded to it, and these overrides do only
     * that.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes map state into the bundle that onCreate later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }


}
