/*
 * Application entry point that sets up ad, map, Firebase, messaging and font services at process
 * start, then subscribes to remote ad settings. The companion object exposes the instance so code
 * outside a Context can resolve string resources.
 */
package com.fenteno.digital.hud.gps.app.app_utils

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.mapboxsdk.Mapbox
import com.fenteno.digital.hud.gps.app.BuildConfig
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_ads_mediation.AppOpenAdManager
import app.util.FontHelper

class MySpeedometerApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must run before fetchDataFromFirebase, which reads a string through
        // getRespectiveString and therefore through this instance.
        myAppClassInstance = this
        appOpenAdManager = AppOpenAdManager(this)
        Mapbox.getInstance(this, getString(R.string.mapbox_id))
        try {
            MobileAds.initialize(this, AdsInitializationListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure here or in the topic subscription is swallowed without logging, and startup
        // continues.
        try {
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
        }
        try {
            FirebaseMessaging.getInstance()
                .subscribeToTopic(BuildConfig.APPLICATION_ID)
        } catch (e: Exception) {
        }
        // Each of the four default typeface families is pointed at the same font asset.
        FontHelper.setDefaultFont(this, "MONOSPACE", "qucik_sand_light.otf")
        FontHelper.setDefaultFont(this, "DEFAULT", "qucik_sand_light.otf")
        FontHelper.setDefaultFont(this, "SERIF", "qucik_sand_light.otf")
        FontHelper.setDefaultFont(this, "SANS_SERIF", "qucik_sand_light.otf")


        fetchDataFromFirebase()
    }


    /**
     * The listener stays registered, so AdManager is updated again each time the node's data
     * changes.
     */
    fun fetchDataFromFirebase() {
        FirebaseDatabase.getInstance().getReference()
            .child(getRespectiveString(R.string.firebase_node_name))
            .addValueEventListener(
                FirebaseModelListener()
            )
    }


    companion object {
        var myAppClassInstance: MySpeedometerApp? = null
        var appOpenAdManager: AppOpenAdManager? = null
        fun getRespectiveString(id: Int): String {
            // This throws if it is called before onCreate has set myAppClassInstance.
            return myAppClassInstance!!.getString(id)
        }
    }


}
