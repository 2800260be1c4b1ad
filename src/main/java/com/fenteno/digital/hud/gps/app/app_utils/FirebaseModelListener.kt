package com.fenteno.digital.hud.gps.app.app_utils

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import app.ads.AdManager
import app.history.model.MediationConfig as AppFirebaseModel

/**
 * Copies remote settings into AdManager. addValueEventListener calls onDataChange again on every
 * change, so the fields follow the database while the listener stays attached.
 */
class FirebaseModelListener : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Log.d("AdsLogger:", "Data Fetched")
        // Every child writes the same fields, so the last child in the snapshot wins.
        for (eachSnap in snapshot.children) {
            val hopeModel = eachSnap.getValue(
                AppFirebaseModel::class.java
            ) as AppFirebaseModel
            // The try covers one child only: if an assignment throws, fields set before it keep
            // their new values and the loop moves on.
            try {
                AdManager.apply {
                    // Set first, so it is true even if a later assignment throws.
                    haveGotFirebase = true
                    shouldLoadAppOpen = hopeModel.isShouldLoadAppOpen
                    speedoAppId = hopeModel.mediationAppId
                    speedoAppOpenId = hopeModel.mediationAppOpenId
                    speedoBannerId = hopeModel.mediationBannerId
                    speedoNativeId = hopeModel.mediationNativeId
                    speedoFbBannerId = hopeModel.mediationFbBannerId
                    speedoFbNativeId = hopeModel.mediationFbNativeId
                    speedoFbInterstitialId = hopeModel.mediationFbInterstitialId
                    shouldGiveAdmob = hopeModel.isShouldGiveAdmob

                    shouldControlCtr = hopeModel.isShouldControlCtr
                    speedoInterstitialId = hopeModel.mediationInterstitialId
                    speedoInterstitialTime = hopeModel.interstitialTime
                    speedoInterstitialAdmobTime = hopeModel.admobInterstitialTime
                    activeSubscription = hopeModel.isActiveSubscription
                    clicksForFb = hopeModel.clicksForFb
                    impressionsForFb = hopeModel.impressionsForFb
                    ctrPercentage = ((clicksForFb * 100) / impressionsForFb).toFloat()
                    shouldShowSplash = hopeModel.isShouldShowSplash
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.d("AdsLogger:", "Data Error")
    }
}
