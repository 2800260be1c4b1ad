/*
 * Runnable that hides the refresh loader on the menu listener's activity. It is posted 1500 ms
 * after a Refresh tap.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.view.View

import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader

class HideLoaderTask(private val listener: PowerMenuItemClickListener<*>) : Runnable {
    override fun run() {
        listener.activity.findViewById<MKLoader>(R.id.loaderRefresh).visibility = View.GONE
    }

}
