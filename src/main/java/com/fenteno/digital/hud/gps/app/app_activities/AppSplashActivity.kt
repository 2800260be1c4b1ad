/*
 * Splash screen that prepares app services and then leads to AppPrivacyActivity. onCreate applies
 * the saved theme, inflates the layout, runs initViews and schedules the repeating notification
 * alarm. initViews initializes Firebase, preloads two interstitial ads when billing preferences
 * allow ads, and fetches server auth and host details when a network is available. Each onResume
 * reveals the Continue card after a delay. A tap on that card shows
 * AdManager.speedoInterstitialStartAd if one is set, and then opens the privacy screen.
 * AppHelper.hostDetailsFetched is a shared flag: it is set true only when both values arrive, and
 * false when there is no network or the request fails.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import app.ads.AdManager
import app.ads.BillingPreferences
import app.history.model.AuthHostModel
import app.room.api.RoomApiHelper
import app.room.callbacks.RoomDetailsCallback
import app.util.AppHelper
import app.util.ServerPrefsHelper
import app.util.ThemeHelper
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.FirebaseApp
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_notifications.AlarmNotificationReceiver
import com.tuyenmonkey.mkloader.MKLoader

class AppSplashActivity : AppCompatActivity() {
    private val TAG = "SplashLog:"
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper

    /**
     * Auth and host are saved together into ServerPrefsHelper only when both are non-null. A
     * response with only one of them leaves the preferences and the flag as they were.
     */
    private fun getHostDetailsFromServer() {
        appRetrofitHelper.getServerHostDetails(object : RoomDetailsCallback {
            override fun onDetailsFetched(authHostModel: AuthHostModel?) {
                Log.d(TAG, "onDetailsFetched: ${authHostModel!!.auth}, ${authHostModel.host}")
                if (authHostModel.host != null && authHostModel.auth != null) {
                    AppHelper.hostDetailsFetched = true
                    serverPrefsHelper.serverAuth = authHostModel.auth
                    serverPrefsHelper.serverHost = authHostModel.host
                }
            }

            // A failed request marks the details as not fetched so other code can tell they are
            // missing.
            override fun onDetailsFailed(message: String?) {
                Log.d(TAG, "onDetailsFailed: $message")
                AppHelper.hostDetailsFetched = false
            }
        })
    }

    private fun initViews() {
        // Both helpers are created first because getHostDetailsFromServer's callback writes
        // through serverPrefsHelper.
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)

        try {
            //Initializing Firebase
            FirebaseApp.initializeApp(this)

            findViewById<LottieAnimationView>(R.id.ivSplash).loop(true)

            // If Firebase init or ad loading throws, the rest of this try block is skipped and
            // only logged. The network fetch and the Continue listener below are still set up.
            if (BillingPreferences(this).shouldPutAds()) {
                //Loading Start Speedo Ad for Showing Later
                AdManager.loadSpeedoInterstitialSplashAd(this)

                //Loading First Call Ad
                AdManager.loadSpeedoInterstitialFirstCallAd(this)
            }
        } catch (e: Exception) {
            Log.d(TAG, "initViews: ${e.localizedMessage}")
        }

        //If there is internet connectivity, fetching auth and host data from the server
        if (AppHelper.isNetworkAvailable(this))
            getHostDetailsFromServer()
        else
            AppHelper.hostDetailsFetched = false

        // The Continue card stays hidden until the delayed task in onResume makes it visible.
        findViewById<CardView>(R.id.cvContinue).setOnClickListener {
            moveForwardWithAd()
        }
    }

    /*Showing the Speedo Interstitial Ad and then moving to next screen*/
    private fun moveForwardWithAd() {
        // The callback is assigned before show() so that dismissal or failure events reach it. In
        // both cases the ad is cleared and the privacy screen is opened. The splash activity is
        // not finished, so pressing back from the privacy screen returns here.
        if (AdManager.speedoInterstitialStartAd != null) {
            Log.d(TAG, "moveForwardWithAd: Showing Ad")
            AdManager.speedoInterstitialStartAd!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        Log.d(TAG, "onAdShowedFullScreenContent: ")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        Log.d(TAG, "onAdFailedToShowFullScreenContent: ")
                        // The ad is cleared, so a later tap on Continue takes the no-ad path.
                        AdManager.speedoInterstitialStartAd = null

                        //Moving to UserPrivacy Screen
                        val intent = Intent(this@AppSplashActivity, AppPrivacyActivity::class.java)
                        startActivity(intent)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        Log.d(TAG, "onAdDismissedFullScreenContent: ")
                        // Clearing the reference means a later tap on Continue skips the ad path
                        // instead of showing the same ad again.
                        AdManager.speedoInterstitialStartAd = null

                        //Moving to UserPrivacy Screen
                        val intent = Intent(this@AppSplashActivity, AppPrivacyActivity::class.java)
                        startActivity(intent)
                    }
                }
            AdManager.speedoInterstitialStartAd!!.show(this)
        } else {
            //Moving to UserPrivacy Screen
            val intent = Intent(this@AppSplashActivity, AppPrivacyActivity::class.java)
            startActivity(intent)
        }
    }

    /*Repeating the notification alarm every half day*/
    private fun setAlarmForNotifications() {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val receiverIntent = Intent(this, AlarmNotificationReceiver::class.java)
        // The fixed request code 1 and the same intent resolve to the same PendingIntent. Because
        // of that, cancel removes any schedule from an earlier launch before a new one is
        // registered, so only one repeating alarm exists.
        val pendingIntent = PendingIntent.getBroadcast(this, 1, receiverIntent, 0)
        try {
            alarmManager.cancel(pendingIntent)
            // The first delivery is about twelve hours from now and then roughly every twelve
            // hours. Inexact repeating lets the system batch deliveries, and RTC_WAKEUP wakes the
            // device for them.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent
            )
        } catch (e: Exception) {
        }
    }

    /**
     * finishAffinity also closes the activities beneath this one in the same task, so back exits
     * the app instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finish()
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_splash)
        initViews()
        setAlarmForNotifications()
    }

    override fun onResume() {
        super.onResume()

        // The delay is 1000 * 6 + 500 = 6500 ms. A new delayed reveal is posted on every resume,
        // including when the user returns from the privacy screen.
        Handler().postDelayed({
            findViewById<CardView>(R.id.cvContinue).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLoading).text = "Tap to Continue"
            findViewById<MKLoader>(R.id.splashLoader).visibility = View.GONE
        }, 1000 * 6 + 500)
    }
}
