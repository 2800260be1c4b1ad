package com.fenteno.digital.hud.gps.app.app_activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.NativeMapView
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer
import com.fenteno.digital.hud.gps.app.R
import app.ads.AdManager
import app.history.model.Trip
import app.util.SavingHelper as AppConstantsSpeedometer
import app.util.ThemeHelper
import g.g.b.m.b
import g.g.b.q.e0
import g.g.b.q.v
import g.g.b.q.x
import g.g.b.q.y
import g.g.b.q.z
import kotlin.math.max
import kotlin.math.min

/**
 * Shows one trip's stats and a map with start and end markers, framed to include both points.
 */
class AppHistoryDetailsActivity : AppCompatActivity(), View.OnClickListener, z {

    private lateinit var modelReceived: Trip
    private var startLat: Double = 0.0
    private var startLng: Double = 0.0
    private var endLat: Double = 0.0
    private var endLng: Double = 0.0

    private lateinit var mapView: MapView
    private var mapBoxMap: v? = null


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

        // The !! makes a missing "Model" extra throw here. This screen needs a Trip sent under
        // that key.
        modelReceived = intent.getParcelableExtra("Model")!!

        startLat = modelReceived.startLatitude
        startLng = modelReceived.startLongitude
        // The trip's myLatitude and myLongitude serve as the end point.
        endLat = modelReceived.myLatitude
        endLng = modelReceived.myLongitude

        setSpeedometerViews()
    }

    private fun setSpeedometerViews() {

        val txtDuration = findViewById<TextView>(R.id.tvDurationValue)
        txtDuration.text = modelReceived.duration

        val txtDistance = findViewById<TextView>(R.id.tvDistanceValue)
        // The distance unit is derived from the speed unit, e.g. SPEED_UNIT_MPH gives
        // DISTANCE_UNIT_MPH.
        txtDistance.text = modelReceived.myDistanceString + " " + getDistanceUnitFromSpeedUnit(
            modelReceived.speedoMeterUnit
        )

        val txtMax = findViewById<TextView>(R.id.tvMaximumValue)
        txtMax.text = modelReceived.myMaxSpeed.toString() + " " + modelReceived.speedoMeterUnit

        val txtAvg = findViewById<TextView>(R.id.tvAverageValue)
        txtAvg.text = modelReceived.myAvgSpeed.toString() + " " + modelReceived.speedoMeterUnit

    }

    /**
     * Any speed unit other than the three known constants falls back to the KPH distance unit.
     */
    private fun getDistanceUnitFromSpeedUnit(speedUnit: String): String {
        var distanceUnit: String = AppConstantsSpeedometer.DISTANCE_UNIT_KPH
        when (speedUnit) {
            AppConstantsSpeedometer.SPEED_UNIT_MPH -> {
                distanceUnit = AppConstantsSpeedometer.DISTANCE_UNIT_MPH
            }
            AppConstantsSpeedometer.SPEED_UNIT_KPH -> {
                distanceUnit = AppConstantsSpeedometer.DISTANCE_UNIT_KPH
            }
            AppConstantsSpeedometer.SPEED_UNIT_KNOT -> {
                distanceUnit = AppConstantsSpeedometer.DISTANCE_UNIT_KNOT
            }
        }
        return distanceUnit
    }

    private fun initMapBoxMap(bundle: Bundle?) {
        try {
            mapView = findViewById(R.id.mapView)
            // Saved state reaches the map view before its ready state is checked.
            mapView.e(bundle)

            // Use the map right away if it is ready, otherwise wait for the callback
            val previousMapBox = mapView.g_3
            if (previousMapBox == null) {
                mapView.d.a.add(this)
            } else {
                onMapReady(previousMapBox)
            }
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

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    override fun onMapReady(mapBoxMap: v) {
        // Kept in a field so drawMarkers and animateBothLocations act on this same map.
        this.mapBoxMap = mapBoxMap
        try {
            // Markers are drawn only after the style finishes loading.
            mapBoxMap.g("mapbox://styles/mapbox/dark-v10", object : e0.c {
                override fun onStyleLoaded(style: e0) {
                    drawMarkers()
                }
            })

        } catch (e: Exception) {
        }

    }

    private fun drawMarkers() {
        try {
            g.g.b.i.e_2.b(this).a()

            val map: v? = mapBoxMap
            if (map != null) {
                map.b()

                // Start point marker, registered with the map's annotation manager
                val startMap: v = mapBoxMap!!
                val startAnnotations: x = startMap.j.i
                val startMarker = Marker(
                    LatLng(startLat, startLng),
                    null,
                    null,
                    modelReceived.startAddress
                )
                val startIcons = startAnnotations.c
                // With no icon, one is fetched from startIcons.c(startMarker). Otherwise
                // startIcons.c and startIcons.d grow to at least the bitmap's width and height.
                // For example, a stored 40 and a 48-pixel-wide bitmap gives 48.
                var startIcon = startMarker.f
                if (startIcon == null) {
                    startIcon = startIcons.c(startMarker)
                } else {
                    val bitmap = startIcon.a()
                    val width = bitmap.width
                    val height = bitmap.height
                    if (width > startIcons.c) {
                        startIcons.c = width
                    }
                    if (height > startIcons.d) {
                        startIcons.d = height
                    }
                }
                startIcons.a(startIcon)
                startMarker.j = startAnnotations.c.b(startIcon)
                val startNativeMap: y? = startAnnotations.a
                // Stays 0 when no native map is attached, and the end marker reuses this variable
                // for its id.
                var markerId = 0L
                val startId: Long = if (startNativeMap != null) {
                    (startNativeMap as NativeMapView).f(startMarker)
                } else {
                    0L
                }
                // The map and id are set on the marker before it is stored under that id.
                startMarker.d = startMap
                startMarker.c = startId
                startAnnotations.b.l(startId, startMarker)

                // End point marker, registered the same way
                val endMap: v = mapBoxMap!!
                val endAnnotations: x = endMap.j.i
                val endMarker = Marker(
                    LatLng(endLat, endLng),
                    null, null,
                    modelReceived.myAddress
                )
                val endIcons = endAnnotations.c
                var endIcon = endMarker.f
                if (endIcon == null) {
                    endIcon = endIcons.c(endMarker)
                } else {
                    val bitmap = endIcon.a()
                    val width = bitmap.width
                    val height = bitmap.height
                    if (width > endIcons.c) {
                        endIcons.c = width
                    }
                    if (height > endIcons.d) {
                        endIcons.d = height
                    }
                }
                endIcons.a(endIcon)
                endMarker.j = endAnnotations.c.b(endIcon)
                val endNativeMap: y? = endAnnotations.a
                if (endNativeMap != null) {
                    markerId = (endNativeMap as NativeMapView).f(endMarker)
                }
                endMarker.d = endMap
                endMarker.c = markerId
                endAnnotations.b.l(markerId, endMarker)

            }

        } catch (e: Exception) {
        }
        // Outside the try, so the camera still moves even if adding markers threw.
        animateBothLocations()
    }

    private fun animateBothLocations() {
        val startLatLng1 = LatLng(
            startLat,
            startLng
        )
        val endLatlng = LatLng(endLat, endLng)

        val latLngList = arrayListOf(startLatLng1, endLatlng)

        // The list always holds exactly two points, so this check never throws.
        if (latLngList.size < 2) throw b(latLngList.size)
        // Bounds start inverted so the first point sets every limit. E.g. start (10, 20) and end
        // (12, 18) give latitude 10..12 and longitude 18..20.
        var minLatitude = 90.0
        var maxLatitude = -90.0
        var minLongitude = Double.MAX_VALUE
        var maxLongitude = -Double.MAX_VALUE
        for (coordinate in latLngList) {
            val latitude = coordinate.a()
            val longitude = coordinate.d()
            minLongitude = min(minLongitude, longitude)
            maxLatitude = max(maxLatitude, latitude)

            maxLongitude = max(maxLongitude, longitude)
            minLatitude = min(minLatitude, latitude)
        }
        // Arguments are max latitude, max longitude, min latitude, min longitude, in that order.
        val latLngBounds = LatLngBounds(maxLatitude, maxLongitude, minLatitude, minLongitude)
        try {
            mapBoxMap?.a(
                g.g.b.k.b.a(latLngBounds, 30), 4500
            )
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // The renderer may be null, so resume and pause are guarded.
        val mapRender: MapRenderer? = mapView.k
        mapRender?.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle step is forwarded to mapView so the map follows the activity.
        mapView.h()
    }

    override fun onPause() {
        super.onPause()
        val mapRender: MapRenderer? = mapView.k
        mapRender?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.i()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes map state into the bundle that onCreate later passes to mapView.e.
        mapView.g(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        val mp: y? = mapView.f_4
        if (mp != null) {
            // Acts only when mapView.f_4 and g_3 are set and l is false.
            if (mapView.g_3 != null && !mapView.l) {
                val nmp: NativeMapView? = mp as NativeMapView
                nmp?.y()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.f()
    }


}
