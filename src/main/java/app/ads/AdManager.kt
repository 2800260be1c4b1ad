/*
 * Loads Google Mobile Ads banner, native and interstitial ads, and keeps ad settings in mutable
 * companion fields that are mirrored to a Firebase Realtime Database node. Banner and native loads
 * build a fresh view or loader on each call and send a request only when BillingPreferences allows
 * ads. The caller's LinearLayout is swapped to the new ad only after a successful load.
 * Interstitial loads fill speedoInterstitialAd or speedoInterstitialStartAd asynchronously and
 * skip the request while that field already holds an ad. The haveGotFirebase flag gates the writes
 * to the fixed child key, and the two putDelay methods clear a show flag and then restore it after
 * a configured delay.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import app.history.model.MediationConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_utils.MySpeedometerApp

/**
 * Has no instance state or members; every field and method lives in the companion object, so all
 * callers share one copy of the settings and loaded ads.
 */
class AdManager {

    /**
     * Fields here are process-wide and mutable, so a value assigned from any screen is what every
     * later load, delay or database write reads at call time.
     */
    companion object {
        val TAG = "MediationLog:" // Tag for application

        /**
         * The ad unit ids are resolved once, when the companion object is first initialized; later
         * reassignment changes what the load methods and insertModelInDb use from then on.
         */
        var speedoAppId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_app_id)
        var speedoBannerId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_banner_ad_id)
        var speedoAppOpenId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_app_open_ad)
        var speedoNativeId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_native_ad_id)
        var speedoInterstitialId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_interstitial_ad_id)
        var speedoSplashInterstitialId: String = MySpeedometerApp.getRespectiveString(R.string.adMob_interstitial_splash_ad_id)
        var speedoFbBannerId: String = MySpeedometerApp.getRespectiveString(R.string.fb_banner_ad_id)
        var speedoFbNativeId: String = MySpeedometerApp.getRespectiveString(R.string.fb_native_ad_id)
        var speedoFbInterstitialId: String = MySpeedometerApp.getRespectiveString(R.string.fb_interstitial_ad_id)
        /**
         * Delay in milliseconds used by putDelayForFullScreenFbAd; the Double is truncated with
         * toLong, so 15000.0 becomes 15000 ms.
         */
        var speedoInterstitialTime: Double = 15000.0
        /**
         * Delay in milliseconds used by putDelayForFullScreenAdmobAd, so 6000.0 blocks Admob
         * full-screen ads for 6000 ms.
         */
        var speedoInterstitialAdmobTime: Double = 6000.0

        var activeSubscription: Boolean = false
        var shouldShowSplash: Boolean = true
        var shouldGiveInterstitialFbAd: Boolean =
                true// This will tells if we should give or dont=t give fullscreen ad to user
        var shouldGiveInterstitialAdmobAd: Boolean =
                true// This will tells if we should give or dont=t give fullscreen ad to user
        /**
         * Uploaded by insertModelInDb together with the other settings below.
         */
        var shouldGiveAdmob: Boolean = true
        var shouldControlCtr: Boolean = false
        var ctrPercentage: Float = 0.0f
        /**
         * Starts at 1.0 so the `> 0` guard in onFbAdClicked and onFbAdImpressed passes before any
         * remote value is received.
         */
        var clicksForFb: Double = 1.0
        /**
         * Starts at 7.0; together with clicksForFb it must stay above zero, or neither counter is
         * ever incremented or written.
         */
        var impressionsForFb: Double = 7.0
        var shouldLoadAppOpen: Boolean = true
        /**
         * Must be true for setSplashAdControl, onFbAdImpressed and onFbAdClicked to write. The two
         * counter methods reset it to false after writing, so it works as a one-shot permit.
         */
        var haveGotFirebase: Boolean = false

        // This is the main database reference that we will use to write data to.
        var firebaseReference: DatabaseReference =
                FirebaseDatabase.getInstance().reference
        /**
         * Holds the Admob interstitial loaded by the first-call or regular loader; non-null means
         * an ad is ready and stops both loaders from requesting another.
         */
        var speedoInterstitialAd: InterstitialAd? = null
        /**
         * Separate slot for the splash interstitial, filled only by loadSpeedoInterstitialSplashAd
         * from speedoSplashInterstitialId.
         */
        var speedoInterstitialStartAd: InterstitialAd? = null

        /**
         * This sets the banner ad to size that is suitable
         *
         * @param context Context for getting height and width
         */
        private fun getSpeedoAdSizeBanner(
            context: Context,
            mAdViewContent: LinearLayout
        ): AdSize {
            // The cast requires the context to be an Activity; passing an application context
            // throws ClassCastException here.
            val display = (context as Activity).windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            var adWidthPixels = mAdViewContent.width.toFloat()
            // The container reports width 0 until it has been laid out, so the full screen width
            // is used instead. For example, 1080 px at density 2.625 gives an ad width of 411 dp
            // after truncation.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            // Returns an anchored adaptive size for the current orientation, whose height is
            // chosen by the SDK for that dp width.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }


        /**
         * This inflate the ad information in views
         *
         * @param nativeAd This is the referance of native ad that client have recieved
         * @param adView   This is referance of native Ad view that we will use to populate it
         */
        fun inflateSpeedoNativeAd(
            nativeAd: NativeAd,
            adView: NativeAdView
        ) {
            // Each asset view must be registered on the NativeAdView before setNativeAd, so the
            // SDK can track clicks on it. These ids must exist in the inflated layout, or the
            // casts and visibility calls below fail.
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

            // Some assets are guaranteed to be in every UnifiedNativeAd.

            (adView.headlineView as TextView).text = nativeAd.headline

            // Missing text assets are hidden with INVISIBLE, which keeps their space in the
            // layout, while a missing icon uses GONE and collapses its space.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable
                )
                adView.iconView.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }

            if (nativeAd.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }

            // starRating is a Double, so it is converted to the Float that RatingBar expects.
            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }

            // Called after every asset view has been filled, so the SDK attaches the ad to a fully
            // populated view.
            adView.setNativeAd(nativeAd)

            // Apps can check the VideoController's hasVideoContent property to determine if the
            // NativeAd has a video asset.
            val vc = nativeAd.mediaContent.videoController

            // The callbacks object overrides nothing; it only gives the video controller a
            // listener when the ad carries video.
            if (vc.hasVideoContent()) {
                vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {}
            }
        }


        ////////////////////////////////////////////////////////////////////////////////////////////
        //Admob Implementation
        ////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * This Loads Admob Banner Integration
         *
         * @param context         Context for getting height and width and billing processor
         * @param mAdViewContent This is referance of LLAyout that we will use to populate it max
         * height and width
         */
        private
        /**
         * Each call creates a new AdView, so repeated calls replace the banner rather than refresh
         * an existing one.
         */
        fun loadAdmobBannerAd(
            context: Context,
            mAdViewContent: LinearLayout
        ) {
            val adView = AdView(context)
            adView.adUnitId = speedoBannerId
            adView.setAdSize(getSpeedoAdSizeBanner(context, mAdViewContent))
            adView.adListener = object : AdListener() {
                // The failed AdView was never added to the container, so destroying it leaves the
                // previously shown banner in place.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    adView.destroy()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    try {
                        (mAdViewContent.getChildAt(0) as? AdView)?.destroy()
                        mAdViewContent.removeAllViews()
                        mAdViewContent.addView(adView)
                    } catch (e: Exception) {
                    }
                }
            }
            // The listener is attached before loadAd, so both outcomes are handled; when
            // BillingPreferences says no ads, the AdView is never loaded or attached.
            val shouldPutAds = BillingPreferences(context)
            if (shouldPutAds.shouldPutAds()) {
                try {
                    adView.loadAd(AdRequest.Builder().build())
                } catch (e: Exception) {
                }
            }
        }

        /**
         * This Loads Admob Native Advanced Integration
         *
         * @param context         Context for getting billing processor
         * @param mAdViewContent This is referance of LLAyout that we will use to inflate our view
         */
        private fun loadAdmobNativePriorityAd(context: Context, mAdViewContent: LinearLayout) {
            // Inflation happens inside the forNativeAd callback, so the inflater is captured once
            // and reused for each ad the loader delivers.
            val layoutInflater = LayoutInflater.from(context)
            val builder = AdLoader.Builder(context, speedoNativeId)
            builder.forNativeAd { nativeAd ->
                // The container keeps its native ad, so the one it showed before is destroyed.
                (mAdViewContent.tag as? NativeAd)?.destroy()
                try {
                    // Storing the ad in the container's tag is what lets the next successful load
                    // find and destroy it.
                    mAdViewContent.tag = nativeAd
                    // The layout is inflated with a null parent and must have a NativeAdView as
                    // its root for the cast to succeed.
                    val adView = layoutInflater.inflate(
                        R.layout.layout_mediation_native_admob_custom,
                        null
                    ) as NativeAdView
                    inflateSpeedoNativeAd(nativeAd, adView)
                    // The old view is removed only after the new one is fully populated, so the
                    // container is never left empty while a replacement is being built.
                    mAdViewContent.removeAllViews()
                    mAdViewContent.addView(adView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Video assets start muted; the options are applied to the builder before build()
            // creates the loader.
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

            builder.withNativeAdOptions(adOptions)

            val adLoader = builder.withAdListener(object : AdListener() {
                // A failed load only logs, so the container keeps whatever native ad it showed
                // before.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("NAtiveAd:", "onAdFailedToLoad: " + adError.message)

                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d("NAtiveAd:", "onAdLoaded: ")
                }
            }).build()
            // As with the banner, the request is sent only when BillingPreferences allows ads.
            val shouldPutAds = BillingPreferences(context)
            if (shouldPutAds.shouldPutAds()) {
                try {
                    adLoader.loadAd(AdRequest.Builder().build())
                } catch (e: Exception) {
                }
            }
        }

        /**
         * This Load Admob Interstitial Ads
         *
         * @param mContext Context for Admob
         */
        fun loadSpeedoInterstitialFirstCallAd(mContext: Context) {
            val shouldPutAds = BillingPreferences(mContext)
            if (shouldPutAds.shouldPutAds()) {
                // The load is skipped while an ad is already held. The callback fills the shared
                // field, and a failure sets it back to null so the next call retries.
                if (speedoInterstitialAd == null) {
                    Log.d(TAG, "Null So Loading Admob First Time")
                    InterstitialAd.load(
                        mContext,
                        speedoInterstitialId,
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                super.onAdLoaded(ad)
                                speedoInterstitialAd = ad
                                Log.d(TAG, "Admob First Time loaded")
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                speedoInterstitialAd = null
                                Log.d(
                                    TAG,
                                    " Admob First Time Failed $loadAdError"
                                )
                            }
                        }
                    )
                } else {
                    Log.d(TAG, "Not null First Time Admob")
                }
            }
        }


        /**
         * This Load Admob Interstitial Ads
         *
         * @param mContext Context for Admob
         */
        fun loadSpeedoInterstitialRegularCallAd(mContext: Context) {
            // Shares speedoInterstitialAd and the ad unit id with
            // loadSpeedoInterstitialFirstCallAd; only the log messages and the branch order
            // differ, so either can refill the slot after the ad is shown and cleared.
            val shouldPutAds = BillingPreferences(mContext)
            if (shouldPutAds.shouldPutAds()) {
                if (speedoInterstitialAd != null) {
                    Log.d(TAG, "Mediation Admob Already Loaded")
                } else {
                    Log.d(TAG, "Mediation Admob Loading")

                    InterstitialAd.load(
                        mContext,
                        speedoInterstitialId,
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                super.onAdLoaded(ad)
                                Log.d(TAG, "Mediation Admob Regular loaded")
                                speedoInterstitialAd = ad
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                speedoInterstitialAd = null
                                Log.d(
                                    TAG,
                                    " Mediation Admob Regular Failed $loadAdError"
                                )
                            }
                        }
                    )
                }
            }
        }

        /**
         * This loads Admob interstitial Ads
         *
         * @param mContext context of application
         */
        fun loadSpeedoInterstitialSplashAd(mContext: Context) {
            // Uses the splash unit id and its own field, so a ready regular interstitial does not
            // stop the splash ad from loading, and the reverse also holds.
            val shouldPutAds = BillingPreferences(mContext)
            if (shouldPutAds.shouldPutAds()) {
                if (speedoInterstitialStartAd == null) {
                    Log.d("SplashLog", "Null So Loading Splash")
                    InterstitialAd.load(
                        mContext,
                        speedoSplashInterstitialId,
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                super.onAdLoaded(ad)
                                speedoInterstitialStartAd = ad
                                Log.d("SplashLog", "Splash loaded")
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                speedoInterstitialStartAd = null
                                Log.d(
                                    "SplashLog",
                                    " Splash Failed $loadAdError"
                                )
                            }
                        }
                    )
                } else {
                    Log.d("SplashLog", "Not null First Time Admob")
                }
            }
        }


        /**
         * Public entry point for banners; it delegates to the Admob loader with the same context
         * and container.
         */
        fun loadSpeedoBannerAd(mContext: Context, adContainer: LinearLayout) {
            loadAdmobBannerAd(mContext, adContainer)

        }

        /**
         * Public entry point for native ads; the container passed here also stores the current
         * NativeAd in its tag.
         */
        fun loadSpeedoNativeAd(mContext: Context, adContainer: LinearLayout) {
            loadAdmobNativePriorityAd(mContext, adContainer)
        }


        /////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////// For Firebase Database///////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////

        /**
         * This Insert the modal aka AdId in Firebase
         *
         * @param mContext This is referance of context to access resources
         */
        fun insertModelInDb(mContext: Context) {
            // This local reference shadows the companion field of the same name, so this method
            // always starts from the database root.
            val firebaseReference: DatabaseReference =
                FirebaseDatabase.getInstance().reference
            // push() creates a child with a newly generated key on each call, so every call adds a
            // new record under the node instead of overwriting one. The constructor arguments are
            // positional, so their order must match MediationConfig's parameters.
            firebaseReference.child(mContext.getString(R.string.firebase_node_name)).push()
                .setValue(
                    MediationConfig(
                        speedoAppId,
                        speedoAppOpenId,
                        speedoBannerId,
                        speedoNativeId,
                        speedoInterstitialId,
                        speedoFbBannerId,
                        speedoFbNativeId,
                        speedoFbInterstitialId,
                        speedoInterstitialTime,
                        speedoInterstitialAdmobTime,
                        shouldShowSplash,
                        activeSubscription,
                        shouldGiveAdmob,
                        shouldControlCtr,
                        clicksForFb,
                        impressionsForFb,
                        shouldLoadAppOpen
                    )
                )
        }


        /**
         * This controls display of the splash interstitial ad; the value is only stored
         * and written to the database once Firebase data has been received
         *
         * @param show This boolean controls to show or dont show Splash interstitial
         */
        fun setSplashAdControl(
            show: Boolean,
            mContext: Context
        ) {
            // Without received Firebase data neither the field nor the database changes; the log
            // line below still runs and reports the requested value.
            if (haveGotFirebase) {
                shouldShowSplash = show
                // Writes only the shouldShowSplash child under a fixed record key in the
                // configured node, leaving the other settings there untouched.
                firebaseReference.child(mContext.getString(R.string.firebase_node_name))
                    .child("-MXgQgPSIz8ZU5C0AKB1")
                    .child("shouldShowSplash")
                    .setValue(show)
            }
            Log.d(TAG, "setSplashAdControl: $show")
        }


        /**
         * This method blocks full screen Admob ads for speedoInterstitialAdmobTime milliseconds
         */
        fun putDelayForFullScreenAdmobAd() {
            // The Handler is created on the calling thread, so that thread must have a Looper, and
            // the reset runs back on it.
            shouldGiveInterstitialAdmobAd = false
            Log.d(TAG, "Admob Delay Before: $shouldGiveInterstitialAdmobAd")
            // Each call posts its own reset. With calls at 0 ms and 4000 ms and a 6000 ms delay,
            // the flag is restored at 6000 ms by the first post, not at 10000 ms.
            Handler().postDelayed({
                shouldGiveInterstitialAdmobAd = true
                Log.d(
                    TAG,
                    "Admob Delay After: $shouldGiveInterstitialAdmobAd"
                )
            }, speedoInterstitialAdmobTime.toLong())
        }

        /**
         * This method blocks full screen Fb ads for speedoInterstitialTime milliseconds
         */
        fun putDelayForFullScreenFbAd() {
            // Same pattern as the Admob delay but driven by speedoInterstitialTime, so by default
            // Fb full-screen ads are blocked for 15000 ms.
            shouldGiveInterstitialFbAd = false
            Log.d(TAG, "Fb Delay Before: $shouldGiveInterstitialFbAd")

            Handler().postDelayed({
                shouldGiveInterstitialFbAd = true
                Log.d(TAG, "Fb Delay After: $shouldGiveInterstitialFbAd")
            }, speedoInterstitialTime.toLong())
        }

        /**
         * This method counts an Fb ad impression and writes the new count to the database,
         * once per received Firebase data
         */
        fun onFbAdImpressed(mContext: Context) {
            if (haveGotFirebase) {
                // Both counters must be positive. With the defaults, impressions go from 7.0 to
                // 8.0 and that value is written.
                if (impressionsForFb > 0 && clicksForFb > 0) {
                    try {
                        impressionsForFb += 1
                        Log.e(TAG, "myFbAdImpressed: $impressionsForFb")
                        // Clearing the flag before the write means only one counter update,
                        // impression or click, is sent per permit; later calls do nothing until
                        // haveGotFirebase is true again.
                        haveGotFirebase = false
                        // Overwrites only the impressionsForFb child of the fixed record, so the
                        // count written is this process's local value, not one read back from the
                        // database.
                        firebaseReference.child(mContext.getString(R.string.firebase_node_name))
                            .child("-MXgQgPSIz8ZU5C0AKB1")
                            .child("impressionsForFb")
                            .setValue(impressionsForFb)
                        Log.e(
                            "PERCENTAGE",
                            impressionsForFb.toString()
                        )
                    } catch (e: Exception) {
                    }
                }

            }
        }

        /**
         * This method counts an Fb ad click and writes the new count to the database,
         * once per received Firebase data
         */
        fun onFbAdClicked(
            mContext: Context
        ) {
            if (haveGotFirebase) {
                // Uses the same guard and one-shot permit as onFbAdImpressed, so a click that
                // follows an impression without a new permit is not counted.
                if (impressionsForFb > 0 && clicksForFb > 0) {
                    try {
                        clicksForFb += 1
                        Log.e(TAG, "myFbAdClicked: $clicksForFb")
                        // An exception thrown after this line leaves the flag cleared and the
                        // local count raised, even if the write never happens.
                        haveGotFirebase = false
                        firebaseReference.child(mContext.getString(R.string.firebase_node_name))
                            .child("-MXgQgPSIz8ZU5C0AKB1")
                            .child("clicksForFb")
                            .setValue(clicksForFb)
                        Log.e("PERCENTAGE", clicksForFb.toString())
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

}
