/*
 * Registered as a socket connection listener, it turns each state change into a flag on the admin
 * screen.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.util.Log
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange

/**
 * Keeps the admin screen's isPusherConnected in step with the socket connection.
 */
class ChannelListener(private val activity: AppSpeedRoomServerActivity) : ConnectionEventListener {
    override fun onConnectionStateChange(change: ConnectionStateChange) {
        // Any state other than CONNECTED, such as CONNECTING or RECONNECTING, counts as
        // disconnected.
        activity.isPusherConnected = change.currentState == ConnectionState.CONNECTED
    }

    override fun onError(message: String?, code: String?, e: Exception?) {
        // Errors are only logged; the flag keeps its last value.
        Log.d(activity.TAG, "onError: $message")
    }
}
