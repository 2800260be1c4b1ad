/*
 * Counterpart on the UI thread for a stopped service: it saves the sharing status as false and
 * sets the switch off with an Enable label.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.widget.TextView

import com.suke.widget.SwitchButton

import com.fenteno.digital.hud.gps.app.R

class ServiceStoppedUpdater(private val poller: ServiceStatusPoller) : Runnable {
    override fun run() {
        poller.activity.savingHelper.sharingServiceStatus = false
        poller.activity.findViewById<SwitchButton>(R.id.switchService).isChecked = false
        poller.activity.findViewById<TextView>(R.id.tvService).text = "Enable"
    }

}
