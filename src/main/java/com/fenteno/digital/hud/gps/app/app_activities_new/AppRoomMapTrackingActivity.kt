/*
 * Shows a set of users as titled markers on a Mapbox map and animates the camera to frame them.
 * onCreate reads the user list from the intent's "Model" extra, creates the MapView and asks for
 * the map asynchronously, then loads a banner ad. onMapReady stores the map and sets a style. Once
 * that style has loaded and the list is non-empty, addMarkerAndAnimate clears old markers, adds
 * one marker per user and passes the collected points to animateCameraToBounds. Each lifecycle
 * override forwards to the MapView, which relies on those calls to manage its rendering and
 * resources.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.fenteno.digital.hud.gps.app.R
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.annotations.IconFactory
import app.ads.AdManager
import app.history.model.UserInfo
import java.util.ArrayList

class AppRoomMapTrackingActivity: AppCompatActivity(), OnMapReadyCallback {
    /**
     * Assigned in initMapBoxMap during onCreate; the lifecycle overrides below all use it, so it
     * must be set before any of them runs.
     */
    private lateinit var usersMapView : MapView
    /**
     * Null until onMapReady stores the map; the code reaches it through !! inside try blocks, so a
     * null map just skips the work.
     */
    private var usersMapBoxMap : MapboxMap ? = null
    /**
     * Starts empty and is replaced in onCreate by the list carried in the intent.
     */
    private var listUsers : ArrayList<UserInfo> = arrayListOf()
    private fun addMarkerAndAnimate() {
        try {
            // Removes markers left by an earlier call, so running this again does not stack
            // duplicates.
            usersMapBoxMap?.clear()
        } catch (e: Exception) {

        }
        val bounds: ArrayList<LatLng> = arrayListOf()
        IconFactory.getInstance(this)
        for (userModel in listUsers) {
            val userLatitude = userModel.userLatitude
            val userLongitude = userModel.userLongitude

            // The point is collected before the try, so it still counts toward the camera bounds
            // even if adding its marker fails.
            bounds.add(LatLng(userLatitude, userLongitude))
            try {
                val mapboxMap = usersMapBoxMap!!
                val userName = userModel.userName
                val position = LatLng(userModel.userLatitude, userModel.userLongitude)
                // Adds a titled marker
                mapboxMap.addMarker(MarkerOptions().position(position).title(userName))
            }catch (e : Exception){
            }
        }
        animateCameraToBounds(bounds)
    }

    private fun animateCameraToBounds(
        bounds: ArrayList<LatLng>) {
        val boundsCordinates: MutableList<LatLng> = mutableListOf()
        for (latLng in bounds) {
            boundsCordinates.add(LatLng(latLng.latitude, latLng.longitude))
        }
        try {
            val mapboxMap = usersMapBoxMap!!
            // Bounds need at least two points; they span the outermost coordinates
            if (boundsCordinates.size < 2) {
                // With a single user this throws and the catch below swallows it, so the one
                // marker shows but the camera does not move.
                throw InvalidLatLngBoundsException(boundsCordinates.size)
            }
            // The starting values lie beyond any real coordinate, so the first point replaces all
            // four. For points (10, 20) and (12, 18), the loop ends with south 10, north 12, west
            // 18 and east 20.
            var south = 90.0
            var west = Double.MAX_VALUE
            var north = -90.0
            var east = -Double.MAX_VALUE
            for (point in boundsCordinates) {
                val latitude = point.latitude
                val longitude = point.longitude
                south = Math.min(south, latitude)
                west = Math.min(west, longitude)
                north = Math.max(north, latitude)
                east = Math.max(east, longitude)
            }
            // Fits the box with 52 pixels of padding and takes 4000 ms. Any failure here is
            // swallowed and leaves the camera unchanged.
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.from(north, east, south, west), 52), 4000)
        } catch (e: Exception) {
        }
    }
    private fun initAppBannerAd() {
        try {
            val linearAppLayout = findViewById<LinearLayout>(R.id.bannerContainer)
            // A failure to load the ad is swallowed, so the map screen still opens.
            AdManager.loadSpeedoBannerAd(this, linearAppLayout)
        }catch (e: Exception){
        }
    }

    private fun initAppRoomMapTrackingActivityViews() {
        // A missing "Model" extra makes the !! throw, and nothing in onCreate catches it.
        listUsers = intent.getParcelableArrayListExtra("Model")!!
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun initMapBoxMap(savedInstanceState: Bundle?) {
        usersMapView = findViewById(R.id.mapView)
        usersMapView.onCreate(savedInstanceState)
        // While the map is not ready yet, this activity is called back once it is. Otherwise
        // onMapReady runs at once.
        usersMapView.getMapAsync(this)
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
        usersMapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        usersMapView.onLowMemory()
    }

    override fun onMapReady(mapBoxMap: MapboxMap) {
        usersMapBoxMap = mapBoxMap
        mapBoxMap.setStyle("mapbox://styles/mapbox/dark-v10", object : Style.OnStyleLoaded {
            override fun onStyleLoaded(style: Style) {
                // Markers wait until the style has loaded. An empty list leaves the map without
                // markers and the camera where it is.
                if(listUsers.size > 0){
                    addMarkerAndAnimate()
                }
            }

        })
    }
    override fun onPause() {
        super.onPause()
        usersMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        usersMapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        usersMapView.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        usersMapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        usersMapView.onStop()
    }

}
