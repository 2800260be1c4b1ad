/*
 * Shows an interstitial ad before a screen change, then carries out that change by finishing the
 * current activity, starting a new one, or both. Each show method first checks the ad, and most
 * also check AdManager.shouldGiveInterstitialAdmobAd. If the ad can't be shown, the method calls
 * AdManager.loadSpeedoInterstitialRegularCallAd and navigates at once. If it can, the method shows
 * the ad and attaches one of the nested FullScreenContentCallback classes, which navigate the same
 * way when the ad is dismissed or fails to show. Every callback clears the shared
 * AdManager.speedoInterstitialAd, and only dismissal also calls
 * AdManager.putDelayForFullScreenAdmobAd.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class SpeedometerInterstitialAds {

    companion object {

        /**
         * With no ad or with the flag off, the activity finishes straight away; otherwise
         * AdDismissFinishCallback finishes it after the ad.
         */
        fun showSpeedometerBackingAd(adContext: Activity, ad: InterstitialAd?) {
            if (ad != null && AdManager.shouldGiveInterstitialAdmobAd) {
                try {
                    // An exception thrown by show is caught and ignored, and the callback below is
                    // attached either way.
                    ad.show(adContext)
                } catch (e: Exception) {
                }
                ad.fullScreenContentCallback = AdDismissFinishCallback(adContext)
            } else {
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.finish()
            }
        }

        /**
         * Like showSpeedometerBackingAd, but it starts activityIntent before finishing, so the new
         * screen takes the place of the current one; the callback path keeps the same
         * start-then-finish order.
         */
        fun showSpeedometerFinishingAd(
            adContext: Activity,
            ad: InterstitialAd?,
            activityIntent: Intent
        ) {
            if (ad != null && AdManager.shouldGiveInterstitialAdmobAd) {
                try {
                    ad.show(adContext)
                } catch (e: Exception) {
                }
                ad.fullScreenContentCallback =
                    AdDismissStartFinishCallback(adContext, activityIntent)
            } else {
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }
        }

        /**
         * Same as showSpeedometerFinishingAd except that it does not check
         * AdManager.shouldGiveInterstitialAdmobAd, so any non-null ad is shown whatever that flag
         * holds.
         */
        fun showSpeedometerFinishingAdWithoutTime(
            adContext: Activity,
            ad: InterstitialAd?,
            activityIntent: Intent
        ) {
            if (ad != null) {
                try {
                    ad.show(adContext)
                } catch (e: Exception) {
                }
                ad.fullScreenContentCallback =
                    AdDismissStartFinishNoTimeCallback(adContext, activityIntent)
            } else {
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }
        }

        /**
         * Starts adIntent without finishing the caller; adContext is cast to Activity for show,
         * and if the cast or show throws, the catch block calls the loader and starts adIntent
         * right away.
         */
        fun showSpeedometerMovingAd(adContext: Context, ad: InterstitialAd?, adIntent: Intent) {
            if (ad != null && AdManager.shouldGiveInterstitialAdmobAd) {
                try {
                    ad.show(adContext as Activity)
                } catch (e: Exception) {
                    AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                    adContext.startActivity(adIntent)
                }
                ad.fullScreenContentCallback = AdDismissStartIntentCallback(adContext, adIntent)
            } else {
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }
        }

        /**
         * Same flow as showSpeedometerMovingAd, minus the shouldGiveInterstitialAdmobAd check.
         */
        fun showSpeedometerMovingAdWithoutTime(
            adContext: Context,
            ad: InterstitialAd?,
            adIntent: Intent
        ) {
            if (ad != null) {
                try {
                    ad.show(adContext as Activity)
                } catch (e: Exception) {
                    AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                    adContext.startActivity(adIntent)
                }
                ad.fullScreenContentCallback =
                    AdDismissStartIntentNoTimeCallback(adContext, adIntent)
            } else {
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }
        }

        /**
         * Finishes the activity once the ad has closed.
         */
        class AdDismissFinishCallback(val adContext: Activity) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // Clears the shared AdManager reference before the loader call that follows.
                AdManager.speedoInterstitialAd = null
                // Only a real dismissal calls this; the failure path below leaves it out.
                AdManager.putDelayForFullScreenAdmobAd()
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.finish()
            }

            /**
             * Drops the cached ad and goes on as if none had been loaded.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                AdManager.speedoInterstitialAd = null
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.finish()
            }
        }

        /**
         * After the ad is dismissed or fails to show, starts activityIntent and then finishes
         * adContext.
         */
        class AdDismissStartFinishCallback(
            val adContext: Activity,
            val activityIntent: Intent
        ) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                AdManager.speedoInterstitialAd = null
                AdManager.putDelayForFullScreenAdmobAd()
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                AdManager.speedoInterstitialAd = null
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }
        }

        /**
         * Same steps as AdDismissStartFinishCallback; showSpeedometerFinishingAdWithoutTime is the
         * method that attaches it.
         */
        class AdDismissStartFinishNoTimeCallback(
            val adContext: Activity,
            val activityIntent: Intent
        ) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                AdManager.speedoInterstitialAd = null
                AdManager.putDelayForFullScreenAdmobAd()
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                AdManager.speedoInterstitialAd = null
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(activityIntent)
                adContext.finish()
            }
        }

        /**
         * Starts adIntent from adContext after the ad closes or fails; adContext is not finished
         * here.
         */
        class AdDismissStartIntentCallback(val adContext: Context, val adIntent: Intent) :
            FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                AdManager.speedoInterstitialAd = null
                AdManager.putDelayForFullScreenAdmobAd()
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                AdManager.speedoInterstitialAd = null
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }
        }

        /**
         * Same steps as AdDismissStartIntentCallback; showSpeedometerMovingAdWithoutTime is the
         * method that attaches it.
         */
        class AdDismissStartIntentNoTimeCallback(val adContext: Context, val adIntent: Intent) :
            FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                AdManager.speedoInterstitialAd = null
                AdManager.putDelayForFullScreenAdmobAd()
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                AdManager.speedoInterstitialAd = null
                AdManager.loadSpeedoInterstitialRegularCallAd(adContext)
                adContext.startActivity(adIntent)
            }
        }
    }
}
