/*
 * Shows a floating speed readout over other apps and runs it as a foreground service with a
 * notification. onCreate applies the theme and calls initViews, which posts the notification,
 * starts the Google Play location client, inflates the overlay and attaches it to the
 * WindowManager. Once the client connects and location permission is present, fused location
 * updates arrive in onLocationChanged, which converts m/s into the stored unit and writes it to
 * the overlay text. The cancel button, the notification's stop action, unbinding and onDestroy all
 * end in callForServiceEnd, which removes location updates, the client and the overlay, and clears
 * the running flag.
 */
package com.fenteno.digital.hud.gps.app.app_services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities.AppCustomizationActivity

import app.util.AppHelper
import app.util.SavingHelper
import app.util.ThemeHelper

class WidgetService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private val TAG = "WidgetLogger:"
    /**
     * Assigned in initViews after the location client is started; onLocationChanged reads it, and
     * updates are only requested from onConnected, so it is set before any speed arrives.
     */
    private lateinit var savingHelper: SavingHelper

    private lateinit var ivCancel: ImageView
    private lateinit var speedViewDigital: TextView
    private lateinit var speedViewDigitalOpacity: TextView
    private lateinit var speedViewDigitalUnit: TextView
    private lateinit var ivResizeable: ImageView
    private lateinit var parentContainer: FrameLayout
    private lateinit var innerLayout: ConstraintLayout

    /**
     * Returns this same service instance, so a bound client can call its methods directly.
     */
    private val binder = WidgetBinder()

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private lateinit var notificationManager: NotificationManager
    /**
     * Last shown speed in the selected unit; if the stored unit matches none of the three known
     * units, it keeps its previous value.
     */
    private var mCurrentSpeed = 0

    /**
     * Extra that marks the notification's stop intent, read in onStartCommand.
     */
    private val STOP_SERVICE_KEY = "STOP_SERVICE_KEY"


    private var appWindowView: View? = null
    private lateinit var appWindowManager: WindowManager
    /**
     * Same object is passed to addView and later changed by the drag handler, so the window
     * position lives in its x and y.
     */
    private var layoutParamsForActivity: WindowManager.LayoutParams? = null

    inner class WidgetBinder : Binder() {
        fun getWidgetService(): WidgetService {
            return this@WidgetService
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder

    }


    companion object {
        /**
         * Shared across instances: set true only in onConnected after a permission check passes,
         * and false in callForServiceEnd.
         */
        var isWidgetServiceRunning = false
    }

    private fun callForLocationApi() {
        // Asks for a fix every 1000 ms, accepting one as often as every 500 ms, at high accuracy.
        mLocationRequest = LocationRequest()
        mLocationRequest?.setInterval(1000L)
        mLocationRequest?.setFastestInterval(500)
        mLocationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val mGoogleApiClientBuilder = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).addConnectionCallbacks(this@WidgetService)
                .addOnConnectionFailedListener(this@WidgetService)
        // connect is asynchronous; the result comes back through onConnected or
        // onConnectionFailed.
        mGoogleApiClient = mGoogleApiClientBuilder.build()
        if (mGoogleApiClient != null) try {
            mGoogleApiClient?.connect()
        } catch (e: Exception) {

        }
    }

    /**
     * Tears down in order: flags, location updates, client, overlay window, then foreground state
     * and the service itself. The outer catch means an exception in any step skips the steps after
     * it.
     */
    private fun callForServiceEnd() {
        Log.d(TAG, "callForServiceEnd")
        try {
            isWidgetServiceRunning = false
            // The settings switch shows the widget as off once it is closed here.
            savingHelper.widgetStatus = false
            // Removing updates throws while the client is not connected, which would skip the rest.
            if (mGoogleApiClient?.isConnected == true) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient?.disconnect()
            }
            if (appWindowView != null) {
                try {
                    appWindowManager.removeView(appWindowView)
                } catch (e: Exception) {
                }

            }

            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
        }

    }


    private fun createNotificationChannel() {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses low importance, no sound and private lockscreen visibility, so the ongoing
            // notice stays quiet.
            val name = AppHelper.CHANNEL_NAME
            val description = AppHelper.CHANNEL_DESCRIPTION
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(AppHelper.CHANNEL_ID, name, importance)
            channel.description = description
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // Register the channel with the system
            try {
                notificationManager.createNotificationChannel(channel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {

        // Must be set before createNotificationChannel, which uses it.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        createNotificationChannel()

        val stopIntent = Intent(this, WidgetService::class.java)
        stopIntent.putExtra(STOP_SERVICE_KEY, true)
        // Targets this service itself, so tapping the action comes back through onStartCommand
        // with the stop extra set to true; request code 0 keeps it distinct from the activity
        // intent, which uses 1.
        val stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT)


        val activityIntent = Intent(this, AppCustomizationActivity::class.java)
        val activityPendingIntent = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, AppHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle("Speedometer widget is running")
                .setContentText("Tap to turn off widget.")
                .addAction(R.drawable.ic_remove_service_icon, "Stop Widget", stopPendingIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(activityPendingIntent)
                .setColor(ContextCompat.getColor(this, R.color.colorMyPrimary))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setVibrate(longArrayOf(0L))

        // Posts and then promotes under the same id 2, so both refer to one notification slot.
        notificationManager.notify(2, builder.build())

        startForeground(2, builder.build())

        callForLocationApi()

        savingHelper = SavingHelper(this)

        appWindowView = LayoutInflater.from(this).inflate(R.layout.layout_speed_widget, null)

        // TYPE_PHONE is used below API 26; from API 26 onward overlays from apps must use
        // TYPE_APPLICATION_OVERLAY.
        val windowType: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_PHONE
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        ivCancel = appWindowView!!.findViewById(R.id.ivCancel)

        ivCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d(TAG, " ivCancel Clicked")
                callForServiceEnd()
            }
        })

        speedViewDigital = appWindowView!!.findViewById(R.id.speedViewDigital)
        speedViewDigitalOpacity = appWindowView!!.findViewById(R.id.speedViewDigitalOpacity)
        speedViewDigitalUnit = appWindowView!!.findViewById(R.id.speedViewDigitalUnit)

        ivResizeable = appWindowView!!.findViewById(R.id.ivResizeable)
        parentContainer = appWindowView!!.findViewById(R.id.parentContainer)
        innerLayout = appWindowView!!.findViewById(R.id.innerLayout)

        // Sizes the window to its content; FLAG_NOT_FOCUSABLE lets key input reach the app
        // underneath, and TRANSLUCENT keeps transparent pixels see-through.
        layoutParamsForActivity =
                WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        windowType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT)

        appWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            appWindowManager.addView(appWindowView, layoutParamsForActivity)
        } catch (e: Exception) {
        }

        // Dragging the inner layout moves the overlay window
        appWindowView!!.findViewById<View>(R.id.innerLayout).setOnTouchListener(object : View.OnTouchListener {
            private var initialX: Int = 0
            private var initialY: Int = 0
            private var initialTouchX: Float = 0F
            private var initialTouchY: Float = 0F

            // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP events
            // that follow. Positions are computed from raw screen coordinates relative to the
            // press, e.g. window x 100, press at rawX 300, move to rawX 350 gives x = 100 + 50 =
            // 150.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event == null) {
                    return false
                }
                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        initialX = layoutParamsForActivity!!.x
                        initialY = layoutParamsForActivity!!.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        layoutParamsForActivity!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        layoutParamsForActivity!!.y = initialY + (event.rawY - initialTouchY).toInt()

                        // Changing the params alone does not move the window; the WindowManager
                        // must be told to apply them.
                        appWindowManager.updateViewLayout(appWindowView, layoutParamsForActivity)
                        return true
                    }
                    else -> {
                        return false
                    }
                }

            }
        })

    }

    override fun onCreate() {
        super.onCreate()

        ThemeHelper.setActivityThemeFromPreferences(this)
        initViews()
    }


    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "onConnected")
        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // the running flag stays false.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


        } else {
            try {
                isWidgetServiceRunning = true
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
            } catch (e: Exception) {

            }

        }
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "onConnectionSuspended")
    }


    override fun onConnectionFailed(result: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed")
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        callForServiceEnd()
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location?) {

        if (location != null) {


            // Location speed is in m/s; convert to the selected unit
            if (savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_MPH) {
                // Location.speed is in metres per second and toInt truncates: 10 m/s gives 22.3694
                // mph, shown as 22.
                mCurrentSpeed = (location.speed * 2.23694).toInt()
            } else if (savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KPH) {
                // 10 m/s gives 36 km/h.
                mCurrentSpeed = (location.speed * 3.600000).toInt()
            } else if (savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KNOT) {
                // 10 m/s gives 19.4384 knots, shown as 19.
                mCurrentSpeed = (location.speed * 1.943840).toInt()
            }

            speedViewDigital.text = mCurrentSpeed.toString()
            // Shows the stored unit value itself as the label.
            speedViewDigitalUnit.text = savingHelper.appSpeedoMeterUnit


        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // Only the notification's stop action carries this extra; any other start command leaves
        // the service running. Stopping leads to onDestroy, which runs the full teardown in
        // callForServiceEnd.
        if (intent != null && intent.getBooleanExtra(STOP_SERVICE_KEY, false)) {
            try {
                onUnbind(intent)
                stopService(Intent(this, WidgetService::class.java))
                stopForeground(true)
                stopSelf()
            } catch (e: Exception) {
            }
        }

        // After the system kills the process, the service is not recreated until something starts
        // it again.
        return Service.START_NOT_STICKY
    }

    /**
     * Runs the full teardown before the base unbind, so unbinding through this context also ends
     * the widget.
     */
    override fun unbindService(conn: ServiceConnection) {
        try {
            callForServiceEnd()
        } catch (e: Exception) {
        }
        super.unbindService(conn)
    }


}
