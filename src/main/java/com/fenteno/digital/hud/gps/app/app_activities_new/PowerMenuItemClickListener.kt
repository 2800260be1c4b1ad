/*
 * Handles taps in the room's popup menu by item position: 0 is Refresh and 1 is Show on Map,
 * matching the order in showPopUpMenu. Refresh only redraws the current list and shows a loader
 * for 1500 ms; it does not read the database. Both items close the menu.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.os.Handler
import android.view.View

import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader

class PowerMenuItemClickListener<T>(
    internal val activity: RoomActivity,
    private val powerMenu: PowerMenu
) : OnMenuItemClickListener<PowerMenuItem> {
    override fun onItemClick(position: Int, item: PowerMenuItem?) {
        when (position) {
            0 -> {
                activity.findViewById<MKLoader>(R.id.loaderRefresh).visibility = View.VISIBLE
                // The Handler is bound to the calling thread's looper, so the hide runs on the UI
                // thread.
                Handler().postDelayed(HideLoaderTask(this), 1500L)
                activity.usersAdapter.notifyDataSetChanged()
                powerMenu.dismiss()
            }
            1 -> {

                activity.moveToUsersMapActivity()
                powerMenu.dismiss()
            }
        }
    }
}
