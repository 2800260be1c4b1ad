/*
 * Shows a live speed display fed by a bound location service and records the finished ride. On
 * resume, if no service is connected, it checks location permission and GPS, then registers a
 * receiver, binds the service and starts it. Each update arrives through onUpdateModel, which
 * refreshes the labels, keeps the latest Trip and checks the speed alarm. Once the service
 * connects, a one-second Handler loop counts the ride time. When the activity is destroyed,
 * StopLocationTask stops the service, saves the trip with a looked-up address and resets the
 * screen. The static isLocationServiceConnected flag gates both the timer loop and rebinding.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import com.fenteno.digital.hud.gps.app.app_receivers.SpeedometerReceiver
import com.fenteno.digital.hud.gps.app.app_services.SpeedometerService
import com.tuyenmonkey.mkloader.MKLoader

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat

import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import app.callback.ModelUpdateListener
import app.data.dao.ModelDao
import app.history.model.Trip
import app.location.AddressLookupTask
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ThemeHelper
import smartdevelop.ir.eram.showcaseviewlib.GuideView

import java.text.SimpleDateFormat
import java.util.Calendar

class AppHudActivity : AppCompatActivity(), ServiceConnection, ModelUpdateListener {
    private lateinit var speedViewDigital: TextView
    private lateinit var speedViewDigitalOpacity: TextView
    private lateinit var speedViewDigitalUnit: TextView
    private lateinit var ivFlip: ImageView
    private lateinit var tvDurationValue: TextView
    private lateinit var tvDistanceValue: TextView
    private lateinit var tvMaximumValue: TextView
    private lateinit var tvSpeedLimit: TextView
    private lateinit var speedometerReceiver: SpeedometerReceiver
    private lateinit var serviceIntent: Intent
    /**
     * Null until onServiceConnected. Every call on it uses ?., so stopping before binding skips
     * the service calls.
     */
    private var mySpeedometerService: SpeedometerService? = null
    private val TAG = "HudLogger:"
    private lateinit var savingHelper: SavingHelper
    private lateinit var myAppSpeedoMeterDao: ModelDao
    /**
     * Created in initViews on the main thread, so timer ticks run there;
     * removeCallbacksAndMessages(null) cancels any pending tick.
     */
    private lateinit var handlerDuration: Handler
    /**
     * Advanced by startDurationTimer and reset to zero whenever a ride is stopped.
     */
    private var second = 0
    private var minute = 0
    private var hour = 0
    private lateinit var savingLoader: MKLoader
    private lateinit var showcasePreferences: SharedPreferences
    /**
     * Reloaded from savingHelper in every onResume; it selects the alarm threshold and the
     * distance unit.
     */
    private var speedometerUnit = SavingHelper.SPEED_UNIT_KPH
    private var isScreenMirrored = false
    private var isHudShowCase = false
    /**
     * Last non-null Trip received; it is the record saved when the ride stops.
     */
    private var latestModel: Trip? = null
    /**
     * One-shot gate for playAlarm, set back to true on each stop.
     */
    private var shouldPlayAlarmTone = true

    companion object {

        /**
         * Lives in the companion object, so it is shared by every instance of this activity. It is
         * true from onServiceConnected until a stop or disconnect. onResume only starts location
         * while it is false, and the timer only reschedules while it is true.
         */
        var isLocationServiceConnected = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView so the layout inflates with it.
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_hud)
        initViews()
        // Runs after initViews because it reads savingHelper. The keep-screen setting is read only
        // once, here in onCreate.
        keepScreenPrefs()
        initAppBannerAd()
    }

    private fun initAppBannerAd() {
        // Any exception while loading the banner is swallowed, so the screen works without an ad.
        try {
        val adContainer = findViewById<LinearLayout>(R.id.bannerContainer)
        AdManager.loadSpeedoBannerAd(
            this, adContainer
        )
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        ivFlip = findViewById(R.id.ivFlip)
        // The !! throws if the database instance comes back null.
        myAppSpeedoMeterDao = MyAppSpeedometerDb.getRoomDatabaseInstance(this)!!.speedometerDao
        savingLoader = findViewById(R.id.savingLoader)
        handlerDuration = Handler()
        savingHelper = SavingHelper(this)
        speedViewDigital = findViewById(R.id.speedViewDigital)
        speedViewDigitalOpacity = findViewById(R.id.speedViewDigitalOpacity)
        speedViewDigitalUnit = findViewById(R.id.speedViewDigitalUnit)
        tvDurationValue = findViewById(R.id.tvDurationValue)
        tvDistanceValue = findViewById(R.id.tvDistanceValue)
        tvMaximumValue = findViewById(R.id.tvMaximumValue)
        tvSpeedLimit = findViewById(R.id.tvSpeedLimit)
        // The receiver is registered in callForLocationApi and unregistered when the ride stops.
        speedometerReceiver = SpeedometerReceiver(this, this)
        serviceIntent = Intent(this, SpeedometerService::class.java)
        ivFlip.setOnClickListener {
            flipCurrentView()
        }
        showcasePreferences = getSharedPreferences("showcasePreferences", Context.MODE_PRIVATE)
        // A default of true means the guide has not been dismissed yet.
        isHudShowCase = showcasePreferences.getBoolean("isHudShowCase", true)
    }

    private fun keepScreenPrefs() {
        if (savingHelper.keepScreenStatus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onUpdateModel(model: Trip?) {
        // Hides the loader that callForLocationApi shows. This happens on every update, including
        // a null model.
        savingLoader.visibility = View.GONE
        if (model != null) {
            latestModel = model
            speedViewDigital.text = model.myCurrentSpeed.toString()
            // The maximum-speed label uses the speed unit directly, while distance uses
            // getDistanceUnit.
            tvMaximumValue.text = "${model.myMaxSpeed} $speedometerUnit"
            tvDistanceValue.text = "${model.myDistanceString} ${getDistanceUnit()}"

            checkForSpeedAlarm(model.myCurrentSpeed)
        }
    }

    /**
     * For example, a stored limit of 100 (km/h) gives 62.14 for MPH and 54.0 for knots, while KPH
     * compares against 100 directly. A speed equal to the threshold triggers the alarm. Any other
     * unit never triggers it.
     */
    private fun checkForSpeedAlarm(currentSpeed: Int) {
        val speedometerSpeedAlarm = savingHelper.speedometerSpeedAlarm
        val speedometerSpeedLimit = savingHelper.speedometerSpeedLimit

        // Limit divided by the km-per-mile and km-per-nautical-mile factors
        val limitMPH = speedometerSpeedLimit.toDouble() / 1.60934
        val limitKnot = speedometerSpeedLimit.toDouble() / 1.852

        if (speedometerSpeedAlarm) {
            Log.d(TAG, " Alarm Pref is On")
            if (speedometerUnit == SavingHelper.SPEED_UNIT_MPH) {
                Log.d(TAG, " Alarm Active for MPH")
                // An Int is compared with a Double. For example, a limit of 100 gives a threshold
                // of 62.14, so 62 does not trigger the alarm and 63 does.
                if (currentSpeed >= limitMPH) {
                    playAlarm()
                }
            } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KPH) {
                Log.d(TAG, " Alarm Active for KPH")
                if (currentSpeed >= speedometerSpeedLimit) {
                    playAlarm()
                }
            } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KNOT) {
                Log.d(TAG, " Alarm Active for KNOT")
                if (currentSpeed >= limitKnot) {
                    playAlarm()
                }
            }
        } else {
            Log.d(TAG, " Alarm Pref is Off")
        }
    }

    private fun vibrateForAlarm() {
        val vib = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect needs API 26. Older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(
                VibrationEffect.createOneShot(
                    1000L,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vib.vibrate(1000L)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun startDurationTimer() {
        // Carries over seconds and minutes. For example, 00:59:59 becomes 01:00:00. Hours are not
        // capped.
        if (second == 59) {
            if (minute == 59) {
                hour++
                minute = 0
            } else {
                minute++
            }
            second = 0
        } else {
            second++
        }

        // Pads values below 10 with a zero, so 5 shows as 05.
        val sDuration = if (second < 10) "0$second" else second.toString()
        val mDuration = if (minute < 10) "0$minute" else minute.toString()
        val hDuration = if (hour < 10) "0$hour" else hour.toString()

        Log.d(TAG, "Duration: $hDuration:$mDuration:$sDuration")

        tvDurationValue.text = "$hDuration:$mDuration:$sDuration"

        // Each tick posts at most one next tick. Clearing the flag and removing callbacks ends the
        // chain. The first call advances at once, so the label reads 00:00:01 when the service
        // connects.
        if (isLocationServiceConnected) {
            handlerDuration.postDelayed({
                startDurationTimer()
            }, 1000)
        }
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, " onResume: $isLocationServiceConnected")
        // Reloading on every resume lets a unit changed elsewhere take effect. The labels are then
        // reset to zero values in that unit.
        speedometerUnit = savingHelper.appSpeedoMeterUnit
        speedViewDigitalUnit.text = speedometerUnit
        tvMaximumValue.text = "0 $speedometerUnit"
        tvDistanceValue.text = "0.00 ${getDistanceUnit()}"
        setSpeedLimitViews()

        if (!isLocationServiceConnected) {
            // Runtime permission checks apply from API 23. Before that, permissions are granted at
            // install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissionAndGo()
            } else {
                callForLocationApi()
            }
        }
    }

    private fun setSpeedLimitViews() {
        val speedLimit = savingHelper.speedometerSpeedLimit
        // Shows the stored limit as it is, with no unit conversion.
        tvSpeedLimit.text = speedLimit.toString()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Cleanup runs in StopLocationTask. onPreExecute runs on the main thread, doInBackground
        // on a worker thread, and onPostExecute on the main thread again.
        StopLocationTask().execute()
        super.onDestroy()
    }

    /**
     * An inner class, so it reads and resets this activity's fields and views directly.
     */
    inner class StopLocationTask : AsyncTask<Void?, Void?, Void?>() {

        private val TaskLog = "TaskLogg:"

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TaskLog, " onPreExecute")

            try {
                savingLoader.visibility = View.VISIBLE
                // Runs on the main thread before the background steps, so the timer stops
                // rescheduling, no pending tick counts on into the saved label, and the counters
                // restart from zero for the next ride.
                isLocationServiceConnected = false
                handlerDuration.removeCallbacksAndMessages(null)
                shouldPlayAlarmTone = true
                second = 0
                hour = 0
                minute = 0
            } catch (e: Exception) {
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            Log.d(TaskLog, " doInBackground")

            // The steps run in order. Unbinding and unregistering throw once Android has already
            // dropped the destroyed screen's binding and receiver; the trip is saved regardless.
            try {
                handlerDuration.removeCallbacksAndMessages(null)
                mySpeedometerService?.callForRemoveLocationUpdates()
                mySpeedometerService?.stopSelf()
                runCatching { unbindService(this@AppHudActivity) }
                runCatching { unregisterReceiver(speedometerReceiver) }
                addModelToDatabase()
            } catch (e: Exception) {
            }


            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Log.d(TaskLog, " onPostExecute")
            try {
                // The labels are reset only here, after doInBackground has saved the trip, so
                // addModelToDatabase still reads the ride's final time from tvDurationValue.
                tvDurationValue.text = "00:00:00"
                speedViewDigital.text = "0"
                tvMaximumValue.text = "0 $speedometerUnit"
                tvDistanceValue.text = "0.00 ${getDistanceUnit()}"
                savingLoader.visibility = View.GONE

            } catch (ex: Exception) {
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun addModelToDatabase() {
        // Nothing is saved unless the history setting allows it.
        if (savingHelper.shouldGetHistory()) {
            val calendar = Calendar.getInstance()
            val currentDate = calendar.time
            // Uses a two-digit day, abbreviated month name and four-digit year joined by hyphens,
            // in the default locale.
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val currentDateString = dateFormat.format(currentDate)

            val model = latestModel

            if (model != null) {
                model.date = currentDateString
                // The trip's last stored coordinates are used for the address lookup.
                val latLng = LatLng(model.myLatitude, model.myLongitude)

                val addressCallback: AddressLookupTask.AddressCallback =
                    object : AddressLookupTask.AddressCallback {
                        override fun onSuccessLocationFetched(address: String?) {
                            if (address != null) {
                                try {
                                    Log.d("AddressLogger: ", "HUD: $address")

                                    // latestModel is the same object as model. It is inserted only
                                    // when the lookup returns a non-null address, so a failed or
                                    // null lookup stores nothing.
                                    latestModel!!.myAddress = address

                                    myAppSpeedoMeterDao.insertSingleModel(latestModel)

                                    Log.d(
                                        "AddressLogger:",
                                        "Saved: ${latestModel!!.id} : ${latestModel!!.duration} : ${latestModel!!.speedoMeterUnit}"
                                    )
                                } catch (e: Exception) {
                                }

                            }
                        }

                        override fun onFailedLocationFetched() {

                        }
                    }

                AddressLookupTask(this, latLng, addressCallback).execute()

                // Takes the timer label text, for example 00:12:34, trimmed, as the stored
                // duration.
                model.duration = tvDurationValue.text.toString().trim()
                model.speedoMeterUnit = speedometerUnit
            } else {
                Log.d(TAG, "Last Model is null")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Request code 1 matches checkPermissionAndGo. Only the first result, fine
                // location, is checked. A denial does nothing here, and the next onResume asks
                // again because no service is connected.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callForLocationApi()
                }
            }
        }
    }

    private fun checkPermissionAndGo() {
        // Both fine and coarse location must be granted; otherwise both are requested together.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        } else {
            callForLocationApi()
        }
    }

    private fun callForLocationApi() {

        val locationManager =
            this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // If GPS is off, only the dialog is shown and nothing starts. The next onResume checks
        // again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationServicesChecker.showLocationAlertDialogToUser(this)
        } else {
            // Stays visible until onUpdateModel receives the first update.
            savingLoader.visibility = View.VISIBLE
            val intentFilter = IntentFilter(AppHelper.BROADCAST_ACTION)
            registerReceiver(speedometerReceiver, intentFilter)

            // BIND_AUTO_CREATE creates the service if needed. Starting it as well keeps it running
            // independently of the binding. On API 26 and up, Android requires a service started
            // this way to call startForeground soon after it starts.
            bindService(serviceIntent, this, BIND_AUTO_CREATE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }

        }
    }


    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        Log.d(TAG, " onServiceConnected")
        // The cast throws if the binder is not a SpeedometerBinder.
        val binder = service as SpeedometerService.SpeedometerBinder
        mySpeedometerService = binder.getSpeedometerService()
        // Set before startDurationTimer so the first tick reschedules itself.
        isLocationServiceConnected = true
        startDurationTimer()
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        // Android calls this when the service's process dies unexpectedly, not on unbind. Clearing
        // the flag stops the timer after its current tick and lets the next onResume rebind.
        mySpeedometerService?.stopSelf()
        isLocationServiceConnected = false
        Log.d(TAG, " onServiceDisconnected")
        Toast.makeText(this, "Location Service is disconnected.", Toast.LENGTH_SHORT).show()
    }

    private fun callToStopLocation() {
        // Performs the same stop steps as StopLocationTask, all on the calling thread. One try
        // block covers them all, so if unbinding or unregistering throws, the remaining steps,
        // including the save and the label reset, are skipped.
        try {
            isLocationServiceConnected = false
            shouldPlayAlarmTone = true
            handlerDuration.removeCallbacksAndMessages(null)
            second = 0
            hour = 0
            minute = 0
            mySpeedometerService?.callForRemoveLocationUpdates()
            mySpeedometerService?.stopSelf()
            unbindService(this)
            unregisterReceiver(speedometerReceiver)
            addModelToDatabase()
            tvDurationValue.text = "00:00:00"
            speedViewDigital.text = "0"
            tvMaximumValue.text = "0 $speedometerUnit"
            tvDistanceValue.text = "0.00 ${getDistanceUnit()}"

        } catch (ex: Exception) {
        }
    }


    private fun getDistanceUnit(): String {
        // An unrecognised speed unit falls back to the MPH distance unit.
        return when (speedometerUnit) {
            SavingHelper.SPEED_UNIT_MPH -> {
                SavingHelper.DISTANCE_UNIT_MPH
            }
            SavingHelper.SPEED_UNIT_KPH -> {
                SavingHelper.DISTANCE_UNIT_KPH
            }
            SavingHelper.SPEED_UNIT_KNOT -> {
                SavingHelper.DISTANCE_UNIT_KNOT
            }
            else -> {
                SavingHelper.DISTANCE_UNIT_MPH
            }

        }
    }

    override fun onBackPressed() {
        // The back press is handed only to the interstitial helper, and whether the screen closes
        // depends on that helper.
        SpeedometerInterstitialAds.showSpeedometerBackingAd(
            this@AppHudActivity,
            AdManager.speedoInterstitialAd
        )
    }

    /**
     * Sounds at most once until a stop resets shouldPlayAlarmTone. The tone is stopped and its
     * player released after 5 seconds; the vibration lasts 1 second.
     */
    private fun playAlarm() {
        if (shouldPlayAlarmTone) {
            Log.d(TAG, " Playing alarm tone")
            Toast.makeText(this, "You have exceeded the speed limit.", Toast.LENGTH_SHORT)
                .show()
            // MediaPlayer.create returns a player already prepared for the raw resource.
            val mediaPlayer = MediaPlayer.create(this, R.raw.ic_alarm_tone)
            mediaPlayer.start()
            vibrateForAlarm()
            // Releasing the player after 5 seconds frees it even when several alarms overlap.
            Handler().postDelayed({
                mediaPlayer.stop()
                mediaPlayer.release()
            }, 5000L)
            shouldPlayAlarmTone = false
        } else {
            Log.d(TAG, " Already played alarm tone")
        }
    }

    private fun flipCurrentView() {
        // A scaleY of -1 mirrors the whole content view, banner included, about its horizontal
        // axis. A second tap restores it.
        val view: View = findViewById(android.R.id.content)
        if (!isScreenMirrored) {
            view.scaleY = -1f
            isScreenMirrored = true
        } else {
            view.scaleY = 1f
            isScreenMirrored = false
        }
    }

    // Shows a guide over the given view; type 1 is remembered as seen once dismissed
    private fun showHudIntro(
        title: String,
        description: String?,
        viewId: Int,
        introType: Int
    ) {
        val targetView = findViewById<View>(viewId)
        // The listener runs when the guide is dismissed, and only type 1 writes the seen flag.
        val guideListener = GuideView.GuideListener { view ->
            if (introType == 1) {
                isHudShowCase = false
                showcasePreferences.edit()
                    .putBoolean("isHudShowCase", false)
                    .apply()

            }

        }

        // The guide closes on a tap anywhere and places itself automatically around the target.
        val guideView = GuideView.Builder(this).setTargetView(targetView).setGravity(GuideView.Gravity.auto)
            .setDismissType(GuideView.DismissType.anywhere).setGuideListener(guideListener).build()
        guideView.setTitle(title)
        if (description != null) {
            guideView.setContentText(description)
        }
        guideView.setTitleTextSize(15)
        guideView.setContentTextSize(13)
        guideView.show()

    }


}
