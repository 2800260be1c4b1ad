/*
 * Posts a silent, low-priority notification with custom collapsed and expanded layouts each time
 * its broadcast arrives, such as the repeating alarm that RestartAlarmService registers. onReceive
 * first stores the NotificationManager in a field, then creates the channel on Android 8 and
 * later, then builds the RemoteViews and a PendingIntent to the splash screen and posts with a
 * fixed id. createNotificationChannel depends on that field, so the order in onReceive matters.
 */
package com.fenteno.digital.hud.gps.app.app_notifications

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities.AppSplashActivity
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class AlarmNotificationReceiver : BroadcastReceiver() {

    /**
     * Set at the start of onReceive and left null when the context is null. Both
     * createNotificationChannel and the posting step read it.
     */
    private var notificationManager: NotificationManager? = null
    private val TAG = "AlarmNotificationReceiver:"
    private val NOTIFICATION_DESC: String = "Notification channel"
    /**
     * The same id is passed to NotificationCompat.Builder in onReceive. On Android 8 and later, a
     * notification whose channel does not exist is not shown, so the two must match.
     */
    private val NOTIFICATION_CHANNEL_ID: String = "Speedometer App"
    private val NOTIFICATION_CHANNEL_NAME: String = "Speed Sharing Notification"

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name: CharSequence = NOTIFICATION_CHANNEL_NAME
            val description: String = NOTIFICATION_DESC
            // Low importance with the sound cleared keeps the notification silent, and
            // VISIBILITY_PRIVATE hides its contents on a secure lock screen.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            channel.description = description
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // Running this on every broadcast is harmless: creating a channel whose id already
            // exists keeps that channel and may only update its name and description.
            try {
                notificationManager!!.createNotificationChannel(channel)
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * Opens an HTTP connection to the given address and decodes the response body into a bitmap.
     * Any exception from parsing the URL or connecting makes it return null.
     */
    private fun fromRemoteUrlBitmap(urlString: String): Bitmap? {

        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            var input: InputStream? = null
            try {
                input = connection.inputStream
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {

        Log.d(TAG, " onReceive")

        // With a null context the manager stays null. The later context!! then throws inside the
        // try block, the catch swallows it, and nothing is posted.
        if (context != null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        createNotificationChannel()

        try {

            // Only the expanded layout gets the large feature image; both layouts share the title,
            // text and app icon.
            val contentView = RemoteViews(context!!.packageName, R.layout.layout_self_generated_expanded)
            val contentViewSmall = RemoteViews(context.packageName, R.layout.layout_self_generated_collapsed)

            contentView.setTextViewText(R.id.text, context.getString(R.string.notification_description))
            contentViewSmall.setTextViewText(R.id.text, context.getString(R.string.notification_description))
            contentView.setTextViewText(R.id.title, context.getString(R.string.app_name))
            contentViewSmall.setTextViewText(R.id.title, context.getString(R.string.app_name))
            contentViewSmall.setImageViewResource(R.id.image_app_mini, R.mipmap.app_icon)
            contentView.setImageViewResource(R.id.image_app_mini, R.mipmap.app_icon)
            contentView.setImageViewResource(R.id.image_pic_max, R.drawable.app_feature)

            val intent = Intent(context, AppSplashActivity::class.java)
            // This has the same request code and the same target as the notification in
            // RestartAlarmService, so both resolve to one PendingIntent, which FLAG_UPDATE_CURRENT
            // updates in place.
            val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            builder.setSmallIcon(R.drawable.ic_notification_icon)
            builder.setCustomContentView(contentViewSmall)
            builder.setCustomBigContentView(contentView)
            builder.setAutoCancel(true)
            builder.setOngoing(false)
            builder.setContentIntent(pendingIntent)

            // Priority matters only before Android 8; from then on, the channel's importance
            // decides.
            builder.priority = NotificationCompat.PRIORITY_LOW

            // The fixed id 5 makes each alarm replace the earlier notification instead of
            // stacking. It is distinct from id 4, which RestartAlarmService uses.
            notificationManager!!.notify(5, builder.build())
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }

    }
}
