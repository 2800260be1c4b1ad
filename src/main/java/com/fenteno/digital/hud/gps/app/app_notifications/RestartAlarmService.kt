/*
 * Runs briefly in the foreground to register a repeating half-day alarm that fires
 * AlarmNotificationReceiver, then stops itself. In onCreate it fetches the NotificationManager,
 * creates its channel, and posts and promotes itself with notification id 4, which a service
 * started with startForegroundService must do promptly. It then calls setAlarmForNotifications,
 * which replaces any earlier alarm and posts a delayed stop. LocalBinder hands the running
 * instance to clients that bind within the same process.
 */
package com.fenteno.digital.hud.gps.app.app_notifications

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities.AppSplashActivity

class RestartAlarmService() : Service() {

    /**
     * Assigned in onCreate before createNotificationChannel runs; that method skips creating the
     * channel when this is still null.
     */
    private var notificationManager: NotificationManager? = null
    private val TAG = "RestartAlarmService:"
    private val binder = LocalBinder()
    private val CHANNEL_DESCRIPTION: String = "Restart channel"
    private val CHANNEL_ID: String = "Restart Speedometer"
    private val CHANNEL_NAME: String = "Speed Sharing Notification"

    /**
     * It returns the object itself, so this works only for clients in the same process.
     */
    inner class LocalBinder: Binder() {
        fun getRestartAlarmService(): RestartAlarmService {
            // Return this service instance so clients can call its public methods
            return this@RestartAlarmService
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name: CharSequence = CHANNEL_NAME
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = CHANNEL_DESCRIPTION
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            if(notificationManager != null) {
                try {
                notificationManager!!.createNotificationChannel(channel)
                }catch (e: java.lang.Exception){e.printStackTrace()
                }
            }
        }
    }

    private fun setAlarmForNotifications(){

        try {

            val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(this, AlarmNotificationReceiver::class.java)
            // Every run builds the same intent with request code 1. The cancel below therefore
            // matches an alarm registered on an earlier run, and the new alarm replaces it instead
            // of adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0)

            try {
                alarmManager.cancel(pendingIntent)
                // The first fire is 12 hours from now, then roughly every 12 hours. The timing is
                // inexact so the system can batch alarms, and RTC_WAKEUP wakes the device.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent)
            }catch (e: Exception){
            }

            // stopForeground(true) also removes notification id 4, so it is visible only briefly.
            // The alarm is already registered by then, so stopping the service does not affect it.
            Handler().postDelayed({// stop the foreground service after one second
                try {
                    stopForeground(true)
                                stopSelf()
                }catch (e: Exception){

                }
            },1000)

        }catch (e: Exception){
        }
    }

    /**
     * Binding returns the LocalBinder, and it does not run the foreground or alarm steps a second
     * time, because those live in onCreate.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG," onCreate")
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            createNotificationChannel()
        }catch (e: java.lang.Exception){
        }
        try {
            val notificationIntent = Intent(this, AppSplashActivity::class.java)
            val contentIntent = PendingIntent.getActivity(this, 1,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val notifBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            notifBuilder.setSmallIcon(R.drawable.ic_notification_icon)
            notifBuilder.setContentTitle(this.getString(R.string.app_name))
            notifBuilder.setContentText("Speedometer app notification for speed sharing feature alarm.")
            notifBuilder.setAutoCancel(true)
            notifBuilder.setOngoing(false)
            notifBuilder.setContentIntent(contentIntent)
            notifBuilder.color = ContextCompat.getColor(this,R.color.colorMyPrimary)
            notifBuilder.priority = NotificationCompat.PRIORITY_LOW
            notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
            notifBuilder.setVibrate(longArrayOf(0))
            // notify and startForeground both use id 4, so they show one notification.
            // startForeground is the call that satisfies the start made through
            // startForegroundService.
            notificationManager!!.notify(4, notifBuilder.build())
            startForeground(4, notifBuilder.build())
        }catch (e: Exception){
        }

        try {
            // This runs after startForeground, so the delayed stop it posts ends a service that is
            // already in the foreground.
            setAlarmForNotifications()
        }catch (e: java.lang.Exception){
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the app's task from recents stops the service, whether or not the delayed stop
        // has already run.
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }
}
