/*
 * Runnable that checks every second, on the activity's background handler, whether SharingService
 * is running and posts the matching updater to the UI thread.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.util.Log

import com.fenteno.digital.hud.gps.app.app_services.SharingService

class ServiceStatusPoller(val activity: AppSharingActivity) : Runnable {
    override fun run() {
        Log.d(activity.TAG, "Runnable working")
        if (activity.isGivenServiceRunning(SharingService::class.java)) {
            // service is running, show enabled
            activity.runOnUiThread(ServiceRunningUpdater(this))
        } else {
            // service is not running, show disabled
            activity.runOnUiThread(ServiceStoppedUpdater(this))
        }
        // Re-posting keeps the loop going until onPause clears the handler.
        activity.taskingHandler!!.postDelayed(this, 1000)
    }

}
