/*
 * Runs a foreground service that tracks the device with fused location fixes and shares the
 * resulting speed, position and distance. On creation it holds a partial wake lock, posts a
 * notification with a stop action, and connects a Google API client; once connected it requests
 * fixes every 1.5 seconds. Each fix updates running totals, which are copied into one reused Trip,
 * broadcast inside the app and, when sharing is enabled, sent through RoomApiHelper. Stopping by
 * notification action, destroy or unbind removes location updates, and destroy also sends a reset
 * with zeroed values.
 */
package com.fenteno.digital.hud.gps.app.app_services

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.fenteno.digital.hud.gps.app.R
import app.room.api.RoomApiHelper
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSharingActivity
import app.room.callbacks.AttributeUpdateCallback
import app.history.model.Trip
import app.model.attribute.AttributeUpdateResponse
import app.util.AppHelper
import app.util.SavingHelper
import app.util.ServerPrefsHelper
import java.text.SimpleDateFormat
import java.util.Calendar

class SharingService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private val TAG = "SharingService:"
    /**
     * Extra key carried by the notification's Stop Sharing intent; onStartCommand checks it and
     * tears the service down instead of doing nothing.
     */
    private val STOP_SERVICE_KEY = "STOP_SERVICE_KEY"

    private var binder: LocalBinder = LocalBinder()
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var notificationManager: NotificationManager
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    /**
     * One Trip is created in initEssentials and reused for every fix. Its id is the creation time
     * in milliseconds, so all updates from one service instance share that id.
     */
    private lateinit var model: Trip
    private lateinit var mLocationRequest: LocationRequest

    /**
     * Current speed in whichever unit SavingHelper reports, truncated to a whole number. It is
     * public so bound clients can read it through LocalBinder.
     */
    var mCurrentSpeed: Int = 0

    var mLatitude: Double = 0.0
    var mLongitude: Double = 0.0

    private lateinit var savingHelper: SavingHelper

    private var serviceWakeLock: PowerManager.WakeLock? = null

    private var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Stays null until the first fix, so it marks whether tracking has started.
     * computeCalculations dereferences it with !!, which is only reached after onLocationChanged
     * has set both start and end.
     */
    private var mStartLocation: Location? = null
    private var mEndLocation: Location? = null
    /**
     * Distance in the selected unit. Along with mDistanceString, it is updated only once the start
     * and latest fixes are more than 15 meters apart, so it stays 0 and "0" before that.
     */
    private var mDistance: Double = 0.0
    private var mDistanceMeter: Double = 0.0
    private var mDistanceString: String = "0"

    private var mAvgSpeed: Int = 0
    private var mMaxSpeed: Int = 0

    /**
     * Wall-clock milliseconds of the first fix, kept as Double so the hour division in
     * onLocationChanged is not integer division.
     */
    private var mStartTimeMillis: Double = 0.0
    private var mEndTimeMillis: Double = 0.0
    private var mTotalTimeHours: Double = 0.0

    private var startLatitude: Double = 0.0
    private var startLongitude: Double = 0.0

    private val CHANNEL_ID = "channel_sharing"

    private fun callForLocationApi() {

        // Built before connecting because onConnected passes this request to
        // requestLocationUpdates: high accuracy, one fix every 1.5 seconds at most.
        mLocationRequest = LocationRequest()
                .setInterval(1500)
                .setFastestInterval(1500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Registers this service for connection callbacks, so a successful connect leads to
        // onConnected and then to the location update request.
        mGoogleApiClient = GoogleApiClient.Builder(this).run {
            addApi(LocationServices.API)
            addConnectionCallbacks(this@SharingService)
            addOnConnectionFailedListener(this@SharingService)
            build()
        }

        mGoogleApiClient?.run {
            try {
                connect()
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Shared teardown used by onDestroy, the stop command and unbindService. It is safe to call
     * twice because removal is guarded and exceptions are swallowed.
     */
    private fun callForRemoveLocationUpdates() {
        try {
            // Removing updates throws while the client is not connected, which would skip disconnect.
            if (mGoogleApiClient?.isConnected == true) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            }
            mGoogleApiClient?.disconnect()
        } catch (ex: Exception) {
        }
    }

    private fun computeCalculations() {
        // straight-line distance from the first fix to the latest one, in meters
        mDistanceMeter = SphericalUtil.computeDistanceBetween(LatLng(mStartLocation!!.latitude, mStartLocation!!.longitude), LatLng(mEndLocation!!.latitude, mEndLocation!!.longitude))

        // Below 15 meters, distance values are left as they are. Example: 1609.344 m in MPH gives
        // 1.00, in KPH 1.61, in knots 0.87. If the unit matches none of the three branches,
        // nothing is updated.
        if (mDistanceMeter > 15) {
            when {
                savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_MPH -> {
                    mDistance = mDistanceMeter / 1609.344
                    mDistanceString = String.format("%.2f", mDistance)
                }

                savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KPH -> {
                    mDistance = mDistanceMeter / 1000
                    mDistanceString = String.format("%.2f", mDistance)
                }

                savingHelper.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KNOT -> {
                    mDistance = mDistanceMeter / 1852
                    mDistanceString = String.format("%.2f", mDistance)
                }
            }
        }
    }

    /**
     * Builds the foreground notification. Its action targets this service with STOP_SERVICE_KEY,
     * and tapping the body opens AppSharingActivity.
     */
    private fun getNotification(): Notification {

        val notifyIntent = Intent(this, SharingService::class.java)
        notifyIntent.putExtra(STOP_SERVICE_KEY, true)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent, so only
        // the newest one is live.
        val actionIntent = PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val resultIntent = Intent(this, AppSharingActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this)

        builder.apply {
            addAction(R.drawable.ic_remove_service_icon, "Stop Sharing", actionIntent)
            setContentTitle("Sharing Speed Feature is active.")
            setContentText("Tap to turn off this feature.")
            setOngoing(true)
            setColor(ContextCompat.getColor(this@SharingService, R.color.colorMyPrimary))
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setSmallIcon(R.drawable.ic_notification_icon)
            setTicker(getString(R.string.app_name))
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)
            // The channel id is only set on Android O and above, matching the channel that
            // initEssentials creates on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannelId(CHANNEL_ID)
            }
        }
        return builder.build()
    }

    /**
     * Order matters. Helpers and savingHelper must exist before any fix arrives. The channel must
     * be created before notify and startForeground on O and above. Location connects last, once
     * everything it uses is ready.
     */
    private fun initEssentials() {
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off. It is acquired without a
        // timeout and released only in onDestroy or by the stop command.
        serviceWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyApp:WakeLockTag")
        try {
            serviceWakeLock?.acquire()
        } catch (ex: Exception) {
        }

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        savingHelper = SavingHelper(this)
        model = Trip()
        model.id = System.currentTimeMillis()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
        }
        // The same id 3 is used for notify and startForeground, so the foreground notification
        // takes over the one just posted rather than adding a second.
        notificationManager.notify(3, getNotification())
        startForeground(3, getNotification())
        callForLocationApi()
    }

    /**
     * Sends to the server only when sharing is switched on in SavingHelper and the stored
     * signUpToken is not "none". A null Trip is skipped.
     */
    private fun processDetailsToServer(apiParams: Trip?) {
        if (savingHelper.sharingServiceStatus) {
            if (serverPrefsHelper.signUpToken != "none") {
                apiParams?.run {
                    updateAttributesToServer(this)
                }
            }
        }
    }

    // clears the values shared for this user on the server
    private fun resetCurrentUserValuesFromServer() {
        Log.d(TAG, " resetCurrentUserValuesFromServer")

        // Sends zeros, the KPH unit, distance "0" and a fixed time text. The last argument is 0
        // here, while regular updates pass 1.
        appRetrofitHelper.updateUserAttributes(0,
                0.0, 0.0, SavingHelper.SPEED_UNIT_KPH, 0, 0,
                "0", "Updated Time", 0, object : AttributeUpdateCallback {
            override fun onAttributeUpdateFailed(error: String?) {
                Log.d(TAG, "Reset onAttributeUpdateFailed: $error")
            }

            override fun onAttributeUpdated(response: AttributeUpdateResponse?) {
                response?.run {
                    Log.d(TAG, "Reset onAttributeUpdated: :$message")
                }
            }
        })

    }

    /**
     * setPackage limits delivery to receivers in this app. The Trip travels under the extra
     * "Model".
     */
    private fun sendBroadcast(apiParams: Trip) {
        try {
            val intent = Intent()
            intent.action = AppHelper.BROADCAST_ACTION
            intent.setPackage(packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("Model", apiParams)
            sendBroadcast(intent)
        } catch (ex: Exception) {
        }
    }

    private fun updateAttributesToServer(apiParams: Trip) {
        Log.d(TAG, " updateAttributesToServer")
        try {
            val calendar = Calendar.getInstance()
            val time = calendar.time
            // 12-hour local time with AM/PM, for example "03:07:09 PM". This is sent as the update
            // time, not the fix time.
            val timeString = SimpleDateFormat("hh:mm:ss a").format(time)
            val currentSpeed = apiParams.myCurrentSpeed
            val myLatitude = apiParams.myLatitude
            val myLongitude = apiParams.myLongitude
            val myMeasurementUnit = apiParams.speedoMeterUnit
            val myMaxSpeed = apiParams.myMaxSpeed
            val myAvgSpeed = apiParams.myAvgSpeed
            val myDistanceString = apiParams.myDistanceString

            appRetrofitHelper.updateUserAttributes(currentSpeed,
                    myLatitude, myLongitude, myMeasurementUnit, myMaxSpeed, myAvgSpeed,
                    myDistanceString, timeString, 1, object : AttributeUpdateCallback {
                override fun onAttributeUpdateFailed(error: String?) {
                    Log.d(TAG, "onAttributeUpdateFailed: $error")

                }

                override fun onAttributeUpdated(response: AttributeUpdateResponse?) {
                    response?.run {
                        Log.d(TAG, "onAttributeUpdated: :$message")
                    }
                }
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * Every bind gets the same LocalBinder, letting same-process clients reach the public speed
     * and coordinate fields.
     */
    override fun onBind(intent: Intent?): IBinder {
        Log.d(TAG, "Service is onBind")

        return binder
    }


    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "onConnected")

        // Updates are requested only if at least one location permission is granted. Otherwise it
        // returns and no fixes ever arrive for this connection.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return
        }
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        } catch (ex: Exception) {
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "onConnectionSuspended")
    }

    /**
     * All setup happens here, so either starting or binding the service begins tracking and shows
     * the notification.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, " onCreate")
        initEssentials()
    }

    /**
     * Releases the wake lock if still held, stops updates and clears the shared values on the
     * server before the framework destroys the service.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")

        if (serviceWakeLock != null) {
            if (serviceWakeLock!!.isHeld) {
                serviceWakeLock!!.release()
            }
        }
        callForRemoveLocationUpdates()
        resetCurrentUserValuesFromServer()
        stopForeground(true)
        stopSelf()

        super.onDestroy()
    }

    /**
     * On the first fix, start and end are the same location, so distance is 0 and average speed is
     * not computed. Later fixes only move the end point.
     */
    override fun onLocationChanged(location: Location?) {
        location?.run {
            if (mStartLocation == null) {
                startLatitude = latitude
                startLongitude = longitude
                mStartLocation = location
                mEndLocation = location

                mLatitude = location.latitude
                mLongitude = location.longitude

                mStartTimeMillis = System.currentTimeMillis().toDouble()
            } else {
                mEndLocation = location
            }

            computeCalculations()

            mEndTimeMillis = System.currentTimeMillis().toDouble()
            // Elapsed hours: milliseconds since the first fix divided by 3,600,000. For example,
            // 1,800,000 ms gives 0.5 hours.
            mTotalTimeHours = (mEndTimeMillis - mStartTimeMillis) / 3600000

            // The average is distance in the chosen unit divided by elapsed hours. For example,
            // 5.0 km after 0.25 hours gives 20, truncated by toInt.
            if (mDistance > 0 && mDistanceMeter > 15) {
                mAvgSpeed = (mDistance / mTotalTimeHours).toInt()
            }

            mLatitude = location.latitude
            mLongitude = location.longitude

            when {
                savingHelper.appSpeedoMeterUnit ==
                        SavingHelper.SPEED_UNIT_MPH -> {
                    // Converts meters per second from the fix. For example, 10 m/s gives 22 mph,
                    // 36 km/h or 19 knots after truncation.
                    mCurrentSpeed = ((location.speed * 2.23694).toInt())
                }

                savingHelper.appSpeedoMeterUnit ==
                        SavingHelper.SPEED_UNIT_KPH -> {
                    mCurrentSpeed = (location.speed * 3.6).toInt()
                }

                savingHelper.appSpeedoMeterUnit ==
                        SavingHelper.SPEED_UNIT_KNOT -> {
                    mCurrentSpeed = (location.speed * 1.94384).toInt()
                }
            }

            // The maximum is compared in the currently selected unit and never decreases during
            // this service instance.
            if (mCurrentSpeed > mMaxSpeed) mMaxSpeed = mCurrentSpeed

            Log.d(TAG, " onLocationChanged Max: $mMaxSpeed")

            // All totals are copied into the shared Trip before both outputs, so the broadcast and
            // the server update carry identical values.
            model.apply {
                myDistance = mDistance
                myDistanceString = mDistanceString
                myCurrentSpeed = mCurrentSpeed
                myLatitude = mLatitude
                myLongitude = mLongitude
                speedoMeterUnit = savingHelper.appSpeedoMeterUnit
                myAvgSpeed = mAvgSpeed
                myMaxSpeed = mMaxSpeed
            }

            sendBroadcast(model)

            processDetailsToServer(model)
        }
    }

    override fun onRebind(intent: Intent?) {
        Log.d(TAG, "Service is onRebind")
        super.onRebind(intent)
    }

    /**
     * Without the stop extra it only returns START_NOT_STICKY, so the system does not recreate the
     * service after killing it. With the extra, it releases the lock, stops updates and stops
     * itself.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, " onStartCommand")
        if (intent != null && intent.getBooleanExtra(STOP_SERVICE_KEY, false)) {
            try {
                if (serviceWakeLock != null) {
                    if (serviceWakeLock!!.isHeld) {
                        serviceWakeLock!!.release()
                    }
                }
                callForRemoveLocationUpdates()
                onUnbind(intent)
                stopService(Intent(this@SharingService, SharingService::class.java))
                stopForeground(true)
                stopSelf()
            } catch (ex: Exception) {
            }

        }

        return Service.START_NOT_STICKY
    }

    /**
     * Returning true makes the framework call onRebind, not onBind, when clients bind again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(TAG, "Service is onUnbind")
        return true
    }

    /**
     * Overrides this service's own Context call. It stops location updates and the foreground
     * state before unbinding the given connection.
     */
    override fun unbindService(conn: ServiceConnection) {

        try {
            callForRemoveLocationUpdates()
            stopForeground(true)
            stopSelf()

        } catch (ex: Exception) {
        }

        super.unbindService(conn)
    }

    /**
     * Gives bound clients in the same process a direct reference to this running service instance.
     */
    inner class LocalBinder : Binder() {
        fun getSharingService(): SharingService {
            return this@SharingService
        }
    }
}
