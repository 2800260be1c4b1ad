package com.fenteno.digital.hud.gps.app.app_activities_new

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.NativeMapView
import com.fenteno.digital.hud.gps.app.R
import g.g.b.m.b as TooFewPointsException
import g.g.b.q.e0 as Style
import g.g.b.q.v as MapboxMap
import g.g.b.q.z as MapReadyCallback
import g.g.b.q.x as AnnotationManager
import g.g.b.q.y as NativeMap
import g.g.b.q.i_2 as IconManager
import g.g.b.i.d as Icon
import g.g.b.k.b as CameraUpdateFactory
import g.g.b.i.e_2 as IconFactory
import app.ads.AdManager
import app.core.ResourceIds
import app.history.model.UserInfo
import java.util.ArrayList

/**
 * Shows the users passed in the "Model" extra as titled markers on a map and moves the camera to
 * fit them all.
 */
class AppRoomMapTrackingActivity: AppCompatActivity(), MapReadyCallback {
    private lateinit var usersMapView : MapView
    private var usersMapBoxMap : MapboxMap ? = null
    private var listUsers : ArrayList<UserInfo> = arrayListOf()
    /**
     * Each user's marker is added inside its own try, so one failing user is skipped and the rest
     * are still placed.
     */
    private fun addMarkerAndAnimate() {
        try {
            usersMapBoxMap?.b()
        } catch (e: Exception) {

        }
        val bounds: ArrayList<LatLng> = arrayListOf()
        IconFactory.b(this)
        for (userModel in listUsers) {
            val userLatitude = userModel.userLatitude
            val userLongitude = userModel.userLongitude

            // The point is added before the try, so the camera fit still includes users whose
            // marker failed.
            bounds.add(LatLng(userLatitude, userLongitude))
            try {
                // A null map throws here and is caught, skipping only this user's marker.
                val mapboxMap = usersMapBoxMap!!
                val userName = userModel.userName
                val position = LatLng(userModel.userLatitude, userModel.userLongitude)
                // Registers a titled marker with the map's annotation and icon managers
                val annotationManager: AnnotationManager = mapboxMap.j.i
                val marker = Marker(position, null, userName, null)
                val iconManager: IconManager = annotationManager.c
                var icon: Icon? = marker.f
                // A marker without an icon gets one from iconManager. Otherwise iconManager.c and
                // .d are raised to the largest icon width and height seen so far.
                if (icon == null) {
                    icon = iconManager.c(marker)
                } else {
                    val bitmap: Bitmap = icon.a()
                    val width = bitmap.width
                    val height = bitmap.height
                    if (width > iconManager.c) {
                        iconManager.c = width
                    }
                    if (height > iconManager.d) {
                        iconManager.d = height
                    }
                }
                iconManager.a(icon)
                marker.j = annotationManager.c.b(icon)
                val nativeMap: NativeMap? = annotationManager.a
                // Without a native map the marker id stays 0L.
                val markerId: Long = if (nativeMap != null) {
                    (nativeMap as NativeMapView).f(marker)
                } else {
                    0L
                }
                // The marker is bound to the map and its id before being stored under that id.
                marker.d = mapboxMap
                marker.c = markerId
                annotationManager.b.l(markerId, marker)
            }catch (e : Exception){
            }
        }
        // With a single user, animateCameraToBounds throws and swallows the error, so the camera
        // does not move.
        animateCameraToBounds(bounds)
    }

    private fun animateCameraToBounds(
        bounds: ArrayList<LatLng>) {
        val boundsCordinates: MutableList<LatLng> = mutableListOf()
        for (latLng in bounds) {
            boundsCordinates.add(LatLng(latLng.a(), latLng.d()))
        }
        try {
            val mapboxMap = usersMapBoxMap!!
            // Bounds need at least two points; they span the outermost coordinates
            if (boundsCordinates.size < 2) {
                // The exception is caught below, so fewer than two points leaves the camera where
                // it was.
                throw TooFewPointsException(boundsCordinates.size)
            }
            // South and north start at the opposite latitude limits, so any valid latitude
            // replaces them. For example, points (10, 20) and (-5, 30) give south -5, north 10,
            // west 20 and east 30.
            var south = 90.0
            var west = Double.MAX_VALUE
            var north = -90.0
            var east = -Double.MAX_VALUE
            for (point in boundsCordinates) {
                val latitude = point.a()
                val longitude = point.d()
                south = Math.min(south, latitude)
                west = Math.min(west, longitude)
                north = Math.max(north, latitude)
                east = Math.max(east, longitude)
            }
            // LatLngBounds takes its edges in north, east, south, west order.
            mapboxMap.a(CameraUpdateFactory.a(LatLngBounds(north, east, south, west), 52), 4000)
        } catch (e: Exception) {
        }
    }
    private fun initAppBannerAd() {
        try {
            val linearAppLayout = findViewById<LinearLayout>(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this, linearAppLayout)
        }catch (e: Exception){
        }
    }

    private fun initAppRoomMapTrackingActivityViews() {
        // A missing "Model" extra throws here and ends onCreate.
        listUsers = intent.getParcelableArrayListExtra("Model")!!
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun initMapBoxMap(savedInstanceState: Bundle?) {
        usersMapView = findViewById(R.id.mapView)
        usersMapView.e(savedInstanceState)
        val readyMap = usersMapView.g_3
        // When g_3 is still null, this activity is added to d.a instead of being called now.
        // Otherwise onMapReady runs at once.
        if (readyMap == null) {
            usersMapView.d.a.add(this)
        } else {
            onMapReady(readyMap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_room_map_tracking)
        initAppRoomMapTrackingActivityViews()
        initMapBoxMap(savedInstanceState)
        initAppBannerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        usersMapView.f()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        val nativeMap: NativeMap? = usersMapView.f_4
        if (nativeMap != null && usersMapView.g_3 != null && !usersMapView.l) {
            (nativeMap as NativeMapView).y()
        }
    }

    override fun onMapReady(mapBoxMap: MapboxMap) {
        usersMapBoxMap = mapBoxMap
        mapBoxMap.g("mapbox://styles/mapbox/dark-v10", object : Style.c {
            override fun onStyleLoaded(style: Style) {
                // Markers are added only after the style loads. An empty list adds no markers and
                // moves no camera.
                if(listUsers.size > 0){
                    addMarkerAndAnimate()
                }
            }

        })
    }
    override fun onPause() {
        super.onPause()
        usersMapView.k?.onPause()
    }

    override fun onResume() {
        super.onResume()
        usersMapView.k?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        usersMapView.g(outState)
    }

    override fun onStart() {
        super.onStart()
        usersMapView.h()
    }

    override fun onStop() {
        super.onStop()
        usersMapView.i()
    }

}
