/*
 * Registering in init means building one instance hooks every activity of the app. A count of
 * started activities spots the move to the foreground, and only that move tries to show an ad. At
 * most one ready ad is held; the loading and showing flags block a parallel load and a second
 * show. Each dismissal or failed show drops the used ad and starts the next load, so one is
 * usually ready for the next foreground.
 */
package com.fenteno.digital.hud.gps.app.app_ads_mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import app.ads.AdManager
import app.ads.BillingPreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * App-open ads. An ad is loaded from AdManager.speedoAppOpenId while AdManager.shouldLoadAppOpen
 * and the ad-removal purchase allow it, and shown when the app comes to the foreground, that is
 * when its first started activity starts.
 */
class AppOpenAdManager(private val myApplication: Application) :
    Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false
    /**
     * Moving between activities starts the next one before stopping the previous, so the count
     * stays above 0 and no ad shows mid-app.
     */
    private var startedActivities = 0

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
    }

    private fun fetchAd() {
        // Returns when the AdManager flag is off, the ad removal was bought, an ad is already
        // waiting, or a load is in flight.
        if (!AdManager.shouldLoadAppOpen || !BillingPreferences(myApplication).shouldPutAds()
            || appOpenAd != null || isLoadingAd
        ) {
            return
        }
        // Set before the async load so a start arriving during it is refused by the check above.
        isLoadingAd = true
        AppOpenAd.load(
            myApplication,
            AdManager.speedoAppOpenId,
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoadingAd = false
                    appOpenAd = ad
                    Log.d(AdManager.TAG, "App Open loaded")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // appOpenAd stays null, so the next foreground start tries the load again.
                    isLoadingAd = false
                    Log.d(AdManager.TAG, "App Open Failed $loadAdError")
                }
            }
        )
    }

    /**
     * Shows the loaded ad over activity; without one, starts loading the next.
     */
    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        // Without a ready ad this foreground shows nothing; it only starts loading for the next
        // one.
        if (ad == null || isShowingAd) {
            fetchAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // An app-open ad is shown once, so it is dropped and a fresh one loaded.
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }
        }
        // Set before show so another foreground start during the show does not try a second one.
        isShowingAd = true
        ad.show(activity)
    }

    /**
     * Drops the loaded ad, so that none is shown while the app closes.
     */
    fun clearAllOpenAd() {
        // A load already in flight is not stopped; its onAdLoaded can still store an ad
        // afterwards.
        appOpenAd = null
        isShowingAd = false
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) {
            showAdIfAvailable(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
