/*
 * Runs a foreground service that connects to Google Play location services and turns each location
 * fix into trip figures. It tracks the straight-line distance from the first fix, the average,
 * current and top speed in the unit stored by SavingHelper, and a start address fetched until one
 * lookup succeeds. onCreate builds the notification, the Trip model and the API client. Once the
 * client connects, onConnected requests updates, and each onLocationChanged updates the shared
 * fields, copies them into the single Trip instance and broadcasts it to the app's own package.
 * Bound clients reach the service through SpeedometerBinder, and callForRemoveLocationUpdates or
 * onDestroy stop the updates.
 */
package com.fenteno.digital.hud.gps.app.app_services

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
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

import app.location.AddressLookupTask
import app.history.model.Trip
import app.util.AppHelper
import app.util.SavingHelper

class SpeedometerService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private val TAG = "ServiceLogger:"
    private var startLatitude = 0.0
    private var startLongitude = 0.0
    /**
     * Copied into the model until an address lookup returns a non-null result.
     */
    private var startAddress = "Address"
    /**
     * Stays true until one lookup succeeds, so every new fix before that starts another
     * AddressLookupTask; callForRemoveLocationUpdates sets it back to true.
     */
    private var shouldFetchAddress = true

    private var notificationManager: NotificationManager? = null
    /**
     * Null until the first fix arrives; that fix becomes the fixed origin for all distance
     * figures.
     */
    private var mStartLocation : Location? = null
    private var mEndLocation : Location? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mStartTimeMillis = 0.0
    private var mEndTimeMillis = 0.0
    private var mTotalTimeHours = 0.0
    /**
     * Distance in the selected unit; it is rewritten only once the distance from the origin to the
     * latest fix exceeds 15 m, so below that it keeps its last value.
     */
    private var mDistance = 0.0
    private var mDistanceString = "0"
    private var mAvgSpeed = 0
    private var mCurrentSpeed = 0
    private var mDistanceMeter = 0.0
    private var mLatitude = 0.0
    private var mLongitude = 0.0
    private var mMaxSpeed = 0
    private var savingHelper: SavingHelper? = null

    private lateinit var model: Trip

    private val binder = SpeedometerBinder()
    private val CHANNEL_ID = "channel_speedometer"


    inner class SpeedometerBinder : Binder() {
        /**
         * Lets a client in the same process call public members such as
         * callForRemoveLocationUpdates directly on the running instance.
         */
        fun getSpeedometerService(): SpeedometerService = this@SpeedometerService
    }


    /* Service Lifecycle Callbacks */
    override fun onCreate() {
        super.onCreate()
        // Must run before any location callback, because onLocationChanged dereferences
        // savingHelper and the lateinit model.
        initEssentials()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, " onStartCommand")
        // The system does not recreate the service after killing it, so tracking resumes only when
        // something starts or binds it again.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(TAG, "Service is onBind")
        return binder
    }

    override fun onRebind(intent: Intent) {
        Log.d(TAG, "Service is onRebind")
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(TAG, "Service is onUnbind")
        // Returning true makes the system call onRebind rather than onBind when clients bind again
        // later.
        return true
    }

    override fun unbindService(conn: ServiceConnection) {
        // When this service's own context unbinds a connection, tracking is torn down first; any
        // exception there is swallowed so super.unbindService still runs.
        try{
            callForRemoveLocationUpdates()
            stopForeground(true)
            stopSelf()
        }catch (ex:Exception){}

        super.unbindService(conn)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        callForRemoveLocationUpdates()
        stopForeground(true)
        stopSelf()
        super.onDestroy()
    }

    /*  GoogleApiClient Lifecycle Callbacks */
    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "onConnected")

        val fineLocationPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        val coarseLocationPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Updates are requested only if fine or coarse location is granted; if neither is, the
        // method returns and no fixes arrive for this connection.
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return
        }


        try {
            // Uses the request built in callForLocationApi and registers this service as the
            // listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }catch (ex:Exception){}


    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "onConnectionSuspended")
    }

    /*  GoogleApiLocation Lifecycle Callbacks */
    override fun onLocationChanged(locationNew: Location?) {
        locationNew?.let { location ->

            if (mStartLocation == null) {
                // On the first fix, start and end are the same location, so computeCalculations
                // measures 0 m and leaves mDistance at 0.
                startLatitude = location.latitude
                startLongitude = location.longitude

                mStartLocation = location
                mEndLocation = location
                mLatitude = location.latitude
                mLongitude = location.longitude
                mStartTimeMillis = System.currentTimeMillis().toDouble()
            } else {

                mEndLocation = location
            }
            // Runs before the average below because that step divides the freshly converted
            // mDistance.
            computeCalculations()

            // elapsed time since the first fix, in hours
            mEndTimeMillis = System.currentTimeMillis().toDouble()
            // Example: 180000 ms since the first fix gives 180000 / 3600000 = 0.05 h.
            mTotalTimeHours = (mEndTimeMillis - mStartTimeMillis) / (1000 * 60 * 60 )

            // The average is refreshed only beyond 15 m from the origin; for example, 1.5 km over
            // 0.05 h gives 30 per hour in the selected unit, truncated by toInt.
            if (mDistance > 0 && mDistanceMeter > 15) {
                mAvgSpeed = mDistance.div(mTotalTimeHours).toInt()
            }

            mLatitude = location.latitude
            mLongitude = location.longitude

            // location.speed is in metres per second, so 10 m/s becomes 36 kph, 22 mph (22.37
            // truncated) or 19 knots. If the stored unit matches none of the three, mCurrentSpeed
            // keeps its previous value.
            when {
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_MPH -> {
                    mCurrentSpeed = (location.speed * 2.23694).toInt()
                }
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KPH -> {
                    mCurrentSpeed = (location.speed * 3.6).toInt()
                }
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KNOT -> {
                    mCurrentSpeed = (location.speed * 1.94384).toInt()
                }
            }
            // Top speed only rises, and it is compared in whichever unit is active at each fix.
            if (mCurrentSpeed > mMaxSpeed){
                mMaxSpeed = mCurrentSpeed
            }

            if (shouldFetchAddress) {
                // The lookup uses the latest position, which is the start point only while the
                // first fix is handled. The callback sets startAddress asynchronously, so the
                // model below may still carry the older address.
                AddressLookupTask(this,
                    LatLng(mLatitude, mLongitude),
                    object : AddressLookupTask.AddressCallback {
                        override fun onSuccessLocationFetched(result: String?) {
                            result?.let {
                                Log.d("AddressLogger: ", "Service: $it")
                                startAddress = it
                                shouldFetchAddress = false
                            }
                        }

                        override fun onFailedLocationFetched() {

                        }
                    }).execute()
            }

            // The same Trip instance is overwritten on every fix and then broadcast.
            model.startAddress = startAddress
            model.myAvgSpeed = mAvgSpeed
            model.myCurrentSpeed = mCurrentSpeed
            model.myDistance = mDistance
            model.myDistanceString = mDistanceString
            model.myLatitude = mLatitude
            model.myLongitude = mLongitude
            model.startLatitude = startLatitude
            model.startLongitude = startLongitude
            model.myMaxSpeed = mMaxSpeed
            model.speedoMeterUnit = savingHelper!!.appSpeedoMeterUnit

            try {
                processModel(model)
            } catch (ex: Exception) {
            }
        }
    }

    private fun callForLocationApi() {

        // Asks for a fix every 2000 ms but accepts them as often as every 1000 ms, at high
        // accuracy.
        mLocationRequest = LocationRequest()
        mLocationRequest!!.setInterval(2000)
        mLocationRequest!!.setFastestInterval(1000)
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)

        // connect() returns before the connection exists; updates are requested later in
        // onConnected, or not at all if onConnectionFailed is called instead.
        mGoogleApiClient = builder.build()
        try{
            mGoogleApiClient?.connect()
        }catch (ex:Exception){}
    }

    private fun computeCalculations() {
        // straight-line distance from the first fix to the latest one
        val latlngStartLocation = LatLng(mStartLocation!!.latitude, mStartLocation!!.longitude)
        val latlngEndLocation = LatLng(mEndLocation!!.latitude, mEndLocation!!.longitude)
        // The result is in metres.
        mDistanceMeter = SphericalUtil.computeDistanceBetween(latlngStartLocation, latlngEndLocation)

        // Moves of 15 m or less from the origin leave mDistance and mDistanceString unchanged.
        if (mDistanceMeter > 15){
            Log.d(TAG, "Greate than 15 Distance Meters: $mDistanceMeter")
            when {
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_MPH -> {
                    val miles = 1609.344
                    // Example: 2500 m / 1609.344 = 1.553, formatted as "1.55".
                    mDistance = (mDistanceMeter / miles)
                    mDistanceString = String.format("%.2f", mDistance)
                }
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KPH -> {
                    val km = 1000.0
                    // Example: 2500 m becomes "2.50".
                    mDistance = (mDistanceMeter / km)
                    mDistanceString = String.format("%.2f", mDistance)
                }
                savingHelper!!.appSpeedoMeterUnit == SavingHelper.SPEED_UNIT_KNOT -> {
                    Log.d(TAG, " Distance Knot: $mDistanceString")
                    // 1852 m make one nautical mile.
                    mDistance = (mDistanceMeter / 1852.0)
                    mDistanceString = String.format("%.2f", mDistance)
                }
            }
        }else{
            Log.d(TAG, "Less 15 Distance Meters: $mDistanceMeter")
        }
    }


    private fun getNotification(): Notification {
        val builder = NotificationCompat.Builder(this)
            .setContentTitle(getString(R.string.app_name) + " is running")
            .setContentText("For getting speedometer updates.")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setTicker(getString(R.string.app_name))
            .setWhen(System.currentTimeMillis())

        // From Android O a notification needs a channel, and CHANNEL_ID matches the channel
        // created in initEssentials.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }

        return builder.build()
    }

    private fun initEssentials() {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        savingHelper = SavingHelper(this)
        model = Trip()
        model.id = System.currentTimeMillis()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // Created before the notify and startForeground calls below so that their notification
            // has a channel on O and later.
            val channel = NotificationChannel(CHANNEL_ID, channelName, importance)
            notificationManager!!.createNotificationChannel(channel)
        }

        notificationManager!!.notify(1, getNotification())
        // Both calls use id 1, so the foreground notification replaces the one just posted rather
        // than adding a second.
        startForeground(1, getNotification())

        // Location requests start only after the client connects, so the first fix arrives some
        // time after onCreate returns.
        callForLocationApi()

    }

    private fun processModel(model:Trip){
        try{
            val intent = Intent()
            intent.action = AppHelper.BROADCAST_ACTION
            // Restricts delivery to receivers in this app's package that listen for
            // AppHelper.BROADCAST_ACTION.
            intent.setPackage(packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("Model", model)
            sendBroadcast(intent)
        }catch (ex:Exception){}
    }


    fun callForRemoveLocationUpdates(){
        // Resets the lookup flag so a later fix triggers a new address lookup; the start location
        // and trip totals are not reset here.
        shouldFetchAddress = true
        try{
            // Removing updates throws while the client is not connected, which would skip disconnect.
            if (mGoogleApiClient?.isConnected == true) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this)
            }
            mGoogleApiClient?.disconnect()
        }catch (ex:Exception){}

    }


}
