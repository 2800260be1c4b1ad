/*
 * Listens for broadcasts carrying AppHelper.BROADCAST_ACTION and hands the Trip parcelled under
 * the "Model" extra to the ModelUpdateListener given at construction, logging its speed and
 * latitude first.
 */
package com.fenteno.digital.hud.gps.app.app_receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.callback.ModelUpdateListener
import app.history.model.Trip
import app.util.AppHelper

class SpeedometerReceiver(private val mContext: Context, private val callBack: ModelUpdateListener) : BroadcastReceiver() {

    private val TAG = "SpeedometerReceiver:"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts that have another action, no intent or no "Model" extra are dropped without
        // calling the listener.
        if (intent != null && AppHelper.BROADCAST_ACTION == intent.action) {
            val model: Trip? = intent.getParcelableExtra("Model")
            if (model != null) {
                Log.d(TAG, " Sending: " + model.myCurrentSpeed + " : " +model.myLatitude)
                callBack.onUpdateModel(model)
            }
        }
    }
}
