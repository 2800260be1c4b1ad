/*
 * Starts RestartAlarmService once the device finishes booting, because the system clears
 * AlarmManager alarms on reboot and the repeating notification alarm must be registered again.
 */
package com.fenteno.digital.hud.gps.app.app_notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

class RestartBootReceiver : BroadcastReceiver() {
    private val TAG = "RestartBootReceiver:"

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // Other actions are ignored. The service is started in the foreground because
            // RestartAlarmService calls startForeground in its onCreate, as startForegroundService
            // requires.
            if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
                ContextCompat.startForegroundService(context!!, Intent(context, RestartAlarmService::class.java))
            }
        }
    }
}
