package com.fenteno.digital.hud.gps.app.app_activities_new

/**
 * One tick of the admin room timer on the handler thread: updates the duration on the main thread
 * and posts itself again after REFRESH_TIME, until the handler's callbacks are removed.
 */
class DelayedRoomCheck(private val activity: AppSpeedRoomServerActivity) : Runnable {
    override fun run() {
        try {
            activity.runOnUiThread { activity.checkForDuration() }
            activity.taskingHandler!!.postDelayed(this, activity.REFRESH_TIME)
        } catch (e: Exception) {
        }
    }
}
