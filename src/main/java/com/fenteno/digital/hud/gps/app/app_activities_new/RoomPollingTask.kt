/*
 * One polling pass on the background handler. It starts a room read, queues the UI refresh and
 * reposts itself every REFRESH_TIME ms until the handler's callbacks are removed.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.util.Log

class RoomPollingTask(internal val activity: AppSpeedRoomActivity) : Runnable {
    override fun run() {
        Log.d(activity.TAG, " Handler Running:")
        try {
            activity.readUsersFromRoom()
            activity.runOnUiThread(RefreshUsersTask(this))

            activity.taskingHandler!!.apply {
                postDelayed(this@RoomPollingTask, activity.REFRESH_TIME)
            }
        } catch (e: Exception) {

        }
    }

}
