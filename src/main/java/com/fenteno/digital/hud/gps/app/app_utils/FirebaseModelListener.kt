/*
 * Applies remote ad and mediation settings read from Firebase Realtime Database to the shared
 * AdManager fields. Each child of the snapshot is mapped to a MediationConfig and its values are
 * copied into AdManager. Because AdManager is shared state, any later reader sees whichever values
 * were copied last.
 */
package com.fenteno.digital.hud.gps.app.app_utils

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import app.ads.AdManager
import app.history.model.MediationConfig

class FirebaseModelListener : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Log.d("AdsLogger:", "Data Fetched")
        // Children are handled in order and each one overwrites the same fields, so the last
        // child's values win.
        for (eachSnap in snapshot.children) {
            val model: MediationConfig = eachSnap.getValue(
                MediationConfig::class.java
            )
            try {
                // haveGotFirebase is set before any other field, so it stays true even if a later
                // step throws and leaves the remaining fields unchanged.
                AdManager.apply {
                    haveGotFirebase = true
                    shouldLoadAppOpen = model.isShouldLoadAppOpen
                    speedoAppId = model.mediationAppId
                    speedoAppOpenId = model.mediationAppOpenId
                    speedoBannerId = model.mediationBannerId
                    speedoNativeId = model.mediationNativeId
                    speedoFbBannerId = model.mediationFbBannerId
                    speedoFbNativeId = model.mediationFbNativeId
                    speedoFbInterstitialId = model.mediationFbInterstitialId
                    shouldGiveAdmob = model.isShouldGiveAdmob

                    shouldControlCtr = model.isShouldControlCtr
                    speedoInterstitialId = model.mediationInterstitialId
                    speedoInterstitialTime = model.interstitialTime
                    speedoInterstitialAdmobTime = model.admobInterstitialTime
                    activeSubscription = model.isActiveSubscription
                    clicksForFb = model.clicksForFb
                    impressionsForFb = model.impressionsForFb
                    // This uses the clicksForFb and impressionsForFb values just assigned. With
                    // integer counts, 3 clicks and 40 impressions give 300 / 40 = 7, stored as
                    // 7.0.
                    ctrPercentage = ((clicksForFb * 100) / impressionsForFb).toFloat()
                    shouldShowSplash = model.isShouldShowSplash
                }
            } catch (e: Exception) {
                // An exception here skips the rest of this child only, and the loop continues with
                // the next child.
                e.printStackTrace()
            }
        }
    }

    /**
     * On cancellation only a log entry is written, and AdManager keeps its earlier values.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.d("AdsLogger:", "Data Error")
    }
}
