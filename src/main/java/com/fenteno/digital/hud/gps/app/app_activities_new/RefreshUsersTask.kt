/*
 * Runs the UI part of a polling pass: it puts the owner first, redraws the grid and updates the
 * timer, which may also end the room.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

class RefreshUsersTask(private val pollingTask: RoomPollingTask) : Runnable {
    override fun run() {
        // UI Thread work here
        pollingTask.activity.moveCurrentUserToFirst()

        pollingTask.activity.usersAdapter.notifyDataSetChanged()

        pollingTask.activity.checkForDuration()
    }

}
