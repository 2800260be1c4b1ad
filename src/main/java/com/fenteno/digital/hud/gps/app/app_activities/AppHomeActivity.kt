/*
 * Shows a live trip speedometer: it starts a bound foreground location service, renders the trip
 * figures it receives as digital or analog readings, and saves the finished trip. A start tap runs
 * widget, permission, GPS and interstitial-ad checks, then registers a broadcast receiver, binds
 * the service and starts it. Each broadcast reaches onUpdateModel, which updates the views, keeps
 * the latest Trip and checks the speed alarm. Stopping runs StopTrackingTask, which halts the
 * timer, stops and unbinds the service and stores the last Trip with its address. The flag
 * isLocationServiceConnected marks a running trip and gates the timer, orientation and start/stop
 * behaviour.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.StrictMode
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.maps.model.LatLng
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSignInActivity
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSubscriptionsActivity
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import com.fenteno.digital.hud.gps.app.app_receivers.SpeedometerReceiver
import com.fenteno.digital.hud.gps.app.app_services.SpeedometerService
import com.fenteno.digital.hud.gps.app.app_services.WidgetService
import com.tuyenmonkey.mkloader.MKLoader
import eo.view.batterymeter.BatteryMeterView
import app.ads.AdManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import app.data.dao.ModelDao
import app.dialogs.SpeedLimitDialog
import app.callback.ModelUpdateListener
import app.callback.SpeedSelectListener
import app.history.model.Trip
import app.location.AddressLookupTask
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ThemeHelper
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Acts as its own service connection, as the trip listener handed to SpeedometerReceiver, and as
 * the click handler for every tappable view registered in initViews.
 */
class AppHomeActivity : AppCompatActivity(), ServiceConnection, ModelUpdateListener,
        View.OnClickListener {

    /** Variables and Objects */
    private var latestModel: Trip? = null
    /**
     * Set from the binder in onServiceConnected; StopTrackingTask uses it to remove location
     * updates and stop the service, and it is skipped while still null.
     */
    private var mySpeedometerService: SpeedometerService? = null
    private val TAG = "MainLogger:"

    // Helpers and Utils
    private lateinit var purchaseHelper: BillingPreferences
    private lateinit var savingHelper: SavingHelper

    /**
     * True only between onServiceConnected and the next stop or disconnect; the duration timer
     * keeps rescheduling itself only while this holds.
     */
    var isLocationServiceConnected = false
    /**
     * Mirrors the saved meter-mode preference; checkMeterMode reloads it before choosing which
     * meter to show.
     */
    private var isDigitalMode = true
    private var isOrientationPortrait = true

    /**
     * Reloaded from preferences in each onResume and appended to every speed label; it also
     * selects the alarm conversion and the distance unit.
     */
    private var speedometerUnit: String = SavingHelper.SPEED_UNIT_KPH
    /**
     * Lets the alarm sound once per trip; playAlarm clears it and StopTrackingTask sets it again.
     */
    private var shouldPlayAlarmTone = true

    /** Views initialization */
    private lateinit var speedViewDigital: TextView
    private lateinit var speedViewDigitalOpacity: TextView
    private lateinit var speedViewDigitalUnit: TextView
    private lateinit var speedViewAnalog: PointerSpeedometer
    private lateinit var batteryView: BatteryMeterView
    private lateinit var savingLoader: MKLoader
    // Analytics Views
    private lateinit var tvDurationValue: TextView
    private lateinit var tvDistanceValue: TextView
    private lateinit var tvMaximumValue: TextView
    private lateinit var tvAverageValue: TextView
    private lateinit var tvSpeedLimit: TextView
    // Action Views
    private lateinit var cvStartStop: CardView
    private lateinit var ivStartStop: ImageView
    private lateinit var tvStartStop: TextView
    private lateinit var layoutStartStop: ConstraintLayout
    private lateinit var cvHud: CardView
    private lateinit var tvHud: TextView
    private lateinit var cvAnalogDigital: CardView
    private lateinit var ivAnalogDigital: ImageView
    private lateinit var tvAnalogDigital: TextView

    /**
     * Elapsed trip time, advanced one second per tick by startDurationTimer and zeroed when
     * tracking stops.
     */
    private var hour: Int = 0
    private var minute: Int = 0
    private var second: Int = 0
    /**
     * Created in initViews on the UI thread, so the timer ticks it posts run there; removing its
     * callbacks ends the timer.
     */
    private lateinit var handlerDuration: Handler
    private lateinit var myAppSpeedoMeterDao: ModelDao

    /** Receivers and Services */
    private lateinit var speedometerReceiver: SpeedometerReceiver
    private lateinit var serviceIntent: Intent

    /**
     * Adds the finished trip to the Room database when history saving is enabled. The row is
     * inserted only inside the address callback, so a lookup that fails or returns null leaves the
     * trip unsaved.
     */
    @SuppressLint("SimpleDateFormat")
    private fun addModelToDatabase() {
        if (savingHelper.shouldGetHistory()) {
            val calendar: Calendar = Calendar.getInstance()
            val date: Date = calendar.getTime()
            // The stored date uses a two-digit day, a short month name and a four-digit year,
            // separated by dashes.
            val dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val strDate: String = dateFormat.format(date)

            if (latestModel != null) {
                latestModel!!.date = strDate
                val latLng: LatLng = LatLng(latestModel!!.myLatitude, latestModel!!.myLongitude)
                val addressLookupTask = AddressLookupTask(
                        this,
                        latLng,
                        object : AddressLookupTask.AddressCallback {
                            override fun onSuccessLocationFetched(address: String?) {
                                if (address != null) {
                                    try {
                                        Log.d("AddressLogger: ", "Home: $address")
                                        latestModel!!.myAddress = address
                                        // Insertion errors are caught and dropped, so a failed
                                        // save never surfaces to the user.
                                        myAppSpeedoMeterDao.insertSingleModel(latestModel)
                                        Log.d(
                                                "AddressLogger: ",
                                                "Saved: " + latestModel!!.id + " : " + latestModel!!.duration + " : " + latestModel!!.myAddress
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            }

                            override fun onFailedLocationFetched() {
                            }
                        })
                try {
                    addressLookupTask.execute()
                } catch (e: Exception) {
                }
                // Reads the elapsed time from the label. This runs in doInBackground, after
                // onPreExecute has stopped the timer and before onPostExecute resets the label to
                // zeros.
                latestModel!!.duration = (tvDurationValue.text.toString()).trim()
                latestModel!!.speedoMeterUnit = speedometerUnit
            } else {
                Log.d(TAG, "Last Model is null")
            }
        }
    }

    /**
     * Sounds the alarm when the current speed reaches the stored limit, converted into the unit
     * being shown. Example: a 100 km/h limit in mph becomes 100 / 1.60934 ≈ 62.14, so 62 does not
     * trigger it but 63 does. An unknown unit never triggers it.
     */
    private fun checkForSpeedAlarm(currentSpeed: Int) {
        val speedometerSpeedAlarm = savingHelper.speedometerSpeedAlarm
        val speedometerSpeedLimit = savingHelper.speedometerSpeedLimit

        // The limit is kept in km/h.
        val kphToMph = speedometerSpeedLimit / 1.60934
        // A knot is 1.852 km/h, so a 100 km/h limit becomes about 54.0 knots.
        val kphToKnot = speedometerSpeedLimit / 1.852

        if (speedometerSpeedAlarm) {
            if (speedometerUnit == SavingHelper.SPEED_UNIT_MPH) {
                if (currentSpeed >= kphToMph) {
                    playAlarm()
                }
            } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KPH) {
                if (currentSpeed >= speedometerSpeedLimit) {
                    playAlarm()
                }
            } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KNOT) {
                if (currentSpeed >= kphToKnot) {
                    playAlarm()
                }
            }
        }
    }

    /**
     * Maps the speed unit to its matching distance unit; any unrecognised unit falls back to the
     * mph distance unit.
     */
    private fun getDistanceUnit(): String {
        return if (speedometerUnit == SavingHelper.SPEED_UNIT_MPH) {
            SavingHelper.DISTANCE_UNIT_MPH
        } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KPH) {
            SavingHelper.DISTANCE_UNIT_KPH
        } else if (speedometerUnit == SavingHelper.SPEED_UNIT_KNOT) {
            SavingHelper.DISTANCE_UNIT_KNOT
        } else {
            SavingHelper.DISTANCE_UNIT_MPH
        }
    }

    private fun initAppBannerAd() {
        try {
            var bannerContainer = findViewById<LinearLayout>(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this@AppHomeActivity, bannerContainer)
        } catch (e: Exception) {
        }
    }

    /**
     * Must run before anything that touches the lateinit views, the DAO, the receiver or the
     * service intent, because each of them is assigned only here.
     */
    private fun initViews() {
        // Fails with a null-pointer exception if the database helper returns null, since the
        // result is forced non-null.
        myAppSpeedoMeterDao = MyAppSpeedometerDb.getRoomDatabaseInstance(this)!!.getSpeedometerDao()

        try {
            findViewById<LottieAnimationView>(R.id.ivSharingSpeed).loop(true)
        } catch (e: Exception) {
        }

        speedViewDigital = findViewById(R.id.speedViewDigital)
        speedViewDigitalOpacity = findViewById(R.id.speedViewDigitalOpacity)
        speedViewDigitalUnit = findViewById(R.id.speedViewDigitalUnit)
        speedViewAnalog = findViewById(R.id.speedViewAnalog)
        batteryView = findViewById(R.id.batteryView)
        savingLoader = findViewById(R.id.savingLoader)
        handlerDuration = Handler()
        tvDurationValue = findViewById(R.id.tvDurationValue)
        tvDistanceValue = findViewById(R.id.tvDistanceValue)
        tvMaximumValue = findViewById(R.id.tvMaximumValue)
        tvAverageValue = findViewById(R.id.tvAverageValue)
        tvSpeedLimit = findViewById(R.id.tvSpeedLimit)
        cvStartStop = findViewById(R.id.cvStartStop)
        ivStartStop = findViewById(R.id.ivStartStop)
        tvStartStop = findViewById(R.id.tvStartStop)
        cvHud = findViewById(R.id.cvHud)
        tvHud = findViewById(R.id.tvHud)
        cvAnalogDigital = findViewById(R.id.cvAnalogDigital)
        ivAnalogDigital = findViewById(R.id.ivAnalogDigital)
        tvAnalogDigital = findViewById(R.id.tvAnalogDigital)
        layoutStartStop = findViewById(R.id.layoutStartStop)

        tvSpeedLimit.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDrawer).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivOrientation).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layoutStartStop).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layoutHud).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layoutAnalogDigital).setOnClickListener(this)
        findViewById<CardView>(R.id.cvSharingSpeed).setOnClickListener(this)

        // Built once here and registered again on each start; the receiver is given this activity
        // both as its context and as its trip listener.
        speedometerReceiver = SpeedometerReceiver(this, this)
        serviceIntent = Intent(this, SpeedometerService::class.java)

        findViewById<LottieAnimationView>(R.id.animHeader).loop(true)
        findViewById<LottieAnimationView>(R.id.animHeader).setOnClickListener(this)
    }

    /**
     * Applies the keep-screen-on preference to the window; it is read only in onCreate, so a
     * changed preference takes effect on the next creation.
     */
    private fun keepScreenPrefs() {
        val keepScreen = savingHelper.keepScreenStatus
        if (keepScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun moveToPremiumActivity() {
        val intent = Intent(this@AppHomeActivity, AppSubscriptionsActivity::class.java)
        startActivity(intent)
    }

    /**
     * When subscriptions are enforced, speed sharing needs an active package; without one it shows
     * a message and opens the subscription screen. When they are not enforced, it goes straight to
     * sign-in. Either sign-in route marks the sign-in screen as not opened from home and goes
     * through the finishing-ad helper.
     */
    private fun moveToSignInActivity() {
        if (AdManager.activeSubscription) {
            if (purchaseHelper.isAnyPackageSubscribed()) {
                val intent = Intent(this@AppHomeActivity, AppSignInActivity::class.java)
                AppSignInActivity.isFromHome = false
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                        this@AppHomeActivity,
                        AdManager.speedoInterstitialAd,
                        intent
                )
            } else {
                Toast.makeText(
                        this@AppHomeActivity,
                        "Please purchase any package to use Speed Sharing Feature.",
                        Toast.LENGTH_SHORT
                ).show()
                val intent = Intent(this@AppHomeActivity, AppSubscriptionsActivity::class.java)
                startActivity(intent)
            }
        } else {
            val intent = Intent(this@AppHomeActivity, AppSignInActivity::class.java)
            AppSignInActivity.isFromHome = false
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this@AppHomeActivity,
                    AdManager.speedoInterstitialAd,
                    intent
            )
        }
    }

    /**
     * Plays the tone, shows a message and vibrates for one second, then schedules
     * StopAlarmRunnable to stop and release the player four seconds later. Clearing
     * shouldPlayAlarmTone means later over-limit updates in the same trip only log a message.
     */
    private fun playAlarm() {
        if (shouldPlayAlarmTone) {
            Log.d(TAG, " Playing alarm tone")
            Toast.makeText(this, "You have exceeded the speed limit.", Toast.LENGTH_SHORT).show()
            var mediaPlayer: MediaPlayer = MediaPlayer.create(this, R.raw.ic_alarm_tone)
            try {
                mediaPlayer.start()
            } catch (e: Exception) {
            }

            vibrateForAlarm()

            Handler().postDelayed(StopAlarmRunnable(mediaPlayer), 4000)
            shouldPlayAlarmTone = false
        } else {
            Log.d(TAG, " Already played alarm tone")
        }
    }

    private fun printHashKey(context: Context) {
        try {
            val info: PackageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), 0))
                Log.i(TAG, "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "printHashKey()", e)
        } catch (e: Exception) {
            Log.e(TAG, "printHashKey()", e)
        }
    }

    /**
     * Shows the stored limit as a plain number with no unit.
     */
    private fun setSpeedLimitViews() {
        val speedLimit: Int = savingHelper.speedometerSpeedLimit
        tvSpeedLimit.text = speedLimit.toString()
    }

    /**
     * Advances the elapsed time by one second, rolling seconds into minutes and minutes into
     * hours, and pads each part to two digits. Example: 00:59:59 becomes 01:00:00. Hours are never
     * capped, so 100 hours shows as three digits. The first call in onServiceConnected shows
     * 00:00:01 at once.
     */
    @SuppressLint("SetTextI18n")
    private fun startDurationTimer() {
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
        val sSec: String
        val sMin: String
        val sHour: String

        if (second < 10) {
            sSec = "0" + second.toString()
        } else {
            sSec = second.toString()
        }

        if (minute < 10) {
            sMin = "0" + minute.toString()
        } else {
            sMin = minute.toString()
        }

        if (hour < 10) {
            sHour = "0" + hour.toString()
        } else {
            sHour = hour.toString()
        }

        tvDurationValue.text = "$sHour:$sMin:$sSec"

        // Rescheduling only while connected is what stops the timer once StopTrackingTask or a
        // disconnect clears the flag.
        if (isLocationServiceConnected) {
            handlerDuration.postDelayed(object : Runnable {
                override fun run() {
                    startDurationTimer()
                }
            }, 1000)
        }
    }

    /**
     * Starts tracking only if both fine and coarse location are granted; otherwise it asks for
     * both under request code 1, which onRequestPermissionsResult handles.
     */
    private fun checkPermissionAndGo() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        ) {
            callForLocationApi()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1
            )
        }
    }

    /**
     * Disables the start/stop control and shows the loader until the first trip update arrives in
     * onUpdateModel. The receiver is registered before binding so that early broadcasts from the
     * service are not lost.
     */
    private fun startProcedure() {
        layoutStartStop.isClickable = false
        savingLoader.visibility = View.VISIBLE

        val intentFilter = IntentFilter(AppHelper.BROADCAST_ACTION)
        registerReceiver(speedometerReceiver, intentFilter)

        // Binding delivers the binder to onServiceConnected, and starting the service as well
        // keeps it alive beyond the binding. On Android 8.0 and above it must be started as a
        // foreground service.
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    /**
     * Refuses to start while the widget service is running; below Android 6.0 runtime permission
     * checks are skipped.
     */
    private fun startSpeedoMeterServiceWithChecks() {
        if (isGivenServiceRunning(WidgetService::class.java)) {
            Toast.makeText(
                this,
                "Please stop Speedometer Widget to start speedometer.",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissionAndGo()
            } else {
                callForLocationApi()
            }
        }
    }

    //interstitial ad--->
    private fun startWithAds() {
        // With a loaded and allowed interstitial, tracking starts only when the ad is dismissed or
        // fails to show. Dismissal clears the ad, starts the delay, preloads the next one, then
        // calls startProcedure.
        if (AdManager.speedoInterstitialAd != null &&
                AdManager.shouldGiveInterstitialAdmobAd
        ) {
            AdManager.speedoInterstitialAd!!.show(this@AppHomeActivity)
            AdManager.speedoInterstitialAd!!
                    .setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            AdManager.speedoInterstitialAd = null //destroy
                            // Only the dismissal path applies the ad delay; the failure path below
                            // just reloads and starts.
                            AdManager.putDelayForFullScreenAdmobAd()
                            AdManager.loadSpeedoInterstitialRegularCallAd(
                                    this@AppHomeActivity
                            )
                            startProcedure()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)
                            AdManager.speedoInterstitialAd = null //destroy
                            AdManager.loadSpeedoInterstitialRegularCallAd(this@AppHomeActivity)
                            startProcedure()
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                        }
                    })
        } else {
            //load
            AdManager.loadSpeedoInterstitialRegularCallAd(this@AppHomeActivity)
            startProcedure()
        }
    }

    /**
     * Returns every reading to its idle state after a stop: a play icon, a "Start" label, zeroed
     * speed, maximum, average and distance labels in the current units, and a hidden loader.
     */
    private fun stopAfterAdProcedure() {
        try {
            Glide.with(this@AppHomeActivity)
                .load(R.drawable.play)
                .into(ivStartStop)
            tvDurationValue.text = "00:00:00"
            tvStartStop.text = "Start"
            // Animates the analog needle back to zero over 400 ms instead of jumping.
            speedViewAnalog.speedTo(0.0f, 400)
            speedViewDigital.text = "0"
            tvMaximumValue.text = "0 $speedometerUnit"
            tvAverageValue.text = "0 $speedometerUnit"
            tvDistanceValue.text = "0.00 " + getDistanceUnit()
            savingLoader.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Vibrates for one second, using VibrationEffect on Android 8.0 and above and the older
     * duration call below that.
     */
    private fun vibrateForAlarm() {
        try {
            var vibratorService = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibratorService.vibrate(
                        VibrationEffect.createOneShot(
                                1000,
                                VibrationEffect.DEFAULT_AMPLITUDE
                        )
                )
            } else {
                vibratorService.vibrate(1000)
            }
        } catch (e: Exception) {
        }
    }

    /** Callbacks, Overrides Functions and Inner Classes */
    override fun onClick(v: View?) {
        // Dispatches every registered click by view id; a null view or an unknown id does nothing.
        when (v?.id) {
            R.id.cvSharingSpeed -> {
                moveToSignInActivity()
            }

            R.id.animHeader -> {
                moveToPremiumActivity()
            }

            R.id.tvSpeedLimit -> {
                val speedLimitDialog = SpeedLimitDialog(this, object : SpeedSelectListener {
                    override fun onSpeedSelected(speed: Int) {
                        tvSpeedLimit.text = speed.toString()
                    }
                })
                speedLimitDialog.show()
            }

            R.id.ivDrawer -> {
                onBackPressed()
            }

            // Orientation may change only while no trip is running, so a running trip is never
            // interrupted by the switch.
            R.id.ivOrientation -> {
                if (!isLocationServiceConnected) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        isOrientationPortrait = true
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                    } else {
                        isOrientationPortrait = false
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    }
                } else {
                    Toast.makeText(
                            this, "Please stop speedometer to change orientation.",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.layoutStartStop -> {
                // The same control starts tracking when idle and stops it when running, using the
                // connection flag as the state.
                if (!isLocationServiceConnected) {
                    startSpeedoMeterServiceWithChecks()
                } else {
                    StopTrackingTask().execute()
                }
            }

            R.id.layoutHud -> {
                val intent = Intent(this, AppHudActivity::class.java)
                SpeedometerInterstitialAds.showSpeedometerMovingAd(
                        this,
                        AdManager.speedoInterstitialAd,
                        intent
                )
            }

            // Flips the mode and saves it before checkMeterMode, because that method reloads the
            // mode from the saved preference.
            R.id.layoutAnalogDigital -> {
                if (isDigitalMode) {
                    isDigitalMode = false
                    savingHelper.isSpeedometerDigitalModel = false
                    checkMeterMode()
                } else {
                    isDigitalMode = true
                    savingHelper.isSpeedometerDigitalModel = true
                    checkMeterMode()
                }
            }
        }
    }

    /**
     * Applies the saved theme before inflating the layout, then builds the helpers before
     * initViews and keepScreenPrefs, which depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_home_content)
        Log.d(TAG, "onCreate Action: " + intent.action)
        try {
            // Lifts all thread-policy checks, so disk or network work on the main thread is not
            // flagged.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        } catch (e: Exception) {
        }
        purchaseHelper = BillingPreferences(this)
        savingHelper = SavingHelper(this)

        //initiate ads
        initAppBannerAd()

        //initiate views
        initViews()

        keepScreenPrefs()

        // Screens with a diagonal of 5 inches or less hide the distance and average panels.
        // Example: 1080×1920 px at 440 dpi gives about 5.007 inches, so both panels stay visible.
        if (getDeviceInches() <= 5) {
            findViewById<ConstraintLayout>(R.id.layoutDistance).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layoutAverage).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.layoutDistance).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layoutAverage).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Runs the stop sequence on every destruction, including ones that follow a configuration
        // change.
        StopTrackingTask().execute()
        super.onDestroy()
    }

    /**
     * Marks the trip as running, shows the pause icon only if Glide may still load into this
     * activity, and starts the one-second duration timer.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.d(TAG, " onServiceConnected")
        val binder: SpeedometerService.SpeedometerBinder =
                service as SpeedometerService.SpeedometerBinder
        mySpeedometerService = binder.getSpeedometerService()
        isLocationServiceConnected = true

        if (isValidContextForGlide(this)) {
            try {
                Glide.with(this@AppHomeActivity)
                        .load(R.drawable.pause)
                        .into(ivStartStop)
            } catch (e: Exception) {
            }
        }

        startDurationTimer()
        tvStartStop.text = "Stop"
    }

    /**
     * Clearing the flag ends the timer's rescheduling and lets the start/stop control start a new
     * trip.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        if (mySpeedometerService != null) {
            mySpeedometerService!!.stopSelf()
        }
        isLocationServiceConnected = false
        Log.d(TAG, " onServiceDisconnected")
        Toast.makeText(this, "Location Service is disconnected.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Receives each trip update. The first update hides the loader and re-enables the start/stop
     * control that startProcedure disabled. A null model changes only those two views, and any
     * view error is swallowed.
     */
    override fun onUpdateModel(model: Trip?) {
        try {
            savingLoader.visibility = View.GONE
            layoutStartStop.isClickable = true
            if (model != null) {
                Log.d(TAG, " onUpdateModel: " + model.startLatitude)
                // Kept so the stop sequence can save the last trip state that was received.
                latestModel = model

                speedViewAnalog.speedTo(model.myCurrentSpeed.toFloat(), 250)
                speedViewDigital.text = model.myCurrentSpeed.toString()
                tvMaximumValue.text = model.myMaxSpeed.toString() + " " + speedometerUnit
                tvAverageValue.text = model.myAvgSpeed.toString() + " " + speedometerUnit
                tvDistanceValue.text = model.myDistanceString + " " + getDistanceUnit()

                checkForSpeedAlarm(model.myCurrentSpeed)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Pairs with the battery receiver registration in onResume.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        unregisterReceiver(batteryBroadCastReceiver)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only the first result, fine location, is checked before tracking starts.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callForLocationApi()
            }
        }
    }

    /**
     * Reloads the unit and speed limit, re-registers the battery receiver and refreshes the meter
     * mode. The trip labels are reset to zero here even if a trip is running, until the next
     * update or timer tick rewrites them.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, " onResume: " + isLocationServiceConnected)

        speedometerUnit = savingHelper.appSpeedoMeterUnit

        speedViewDigitalUnit.text = speedometerUnit
        speedViewAnalog.unit = speedometerUnit

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(batteryBroadCastReceiver, filter)

        tvDurationValue.text = "00:00:00"
        tvMaximumValue.text = "0 $speedometerUnit"
        tvAverageValue.text = "0 $speedometerUnit"
        tvDistanceValue.text = "0.00 " + getDistanceUnit()

        checkMeterMode()

        setSpeedLimitViews()
    }

    /**
     * In landscape, back returns to portrait first; otherwise it opens the new home screen through
     * the finishing-ad helper.
     */
    override fun onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            isOrientationPortrait = true
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            val intent = Intent(this@AppHomeActivity, AppHomeNewActivity::class.java)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this@AppHomeActivity,
                    AdManager.speedoInterstitialAd,
                    intent
            )
        }
    }

    /**
     * Stops a trip in three phases. The UI-thread pre-step stops the timer and resets the counters
     * and alarm gate. The background step stops location updates and the service, unbinds,
     * unregisters the receiver and saves the trip. The UI-thread post-step resets the readings.
     */
    inner class StopTrackingTask : AsyncTask<Void, Void, Void>() {
        private val TaskLog = "TaskLogg:"

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TaskLog, " onPreExecute")
            try {
                savingLoader.visibility = View.VISIBLE
                // Clearing the flag first makes the next start/stop tap begin a new trip, and it
                // stops the timer from rescheduling.
                isLocationServiceConnected = false
                // A tick still pending would count on from the zeroed counters into the saved label.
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
            try {
                handlerDuration.removeCallbacksAndMessages(null)

                if (mySpeedometerService != null) {
                    mySpeedometerService!!.callForRemoveLocationUpdates()
                }
                if (mySpeedometerService != null) {
                    mySpeedometerService!!.stopSelf()
                }

                // Unbinding or unregistering when nothing is bound or registered throws; the catch
                // swallows it, and addModelToDatabase is then skipped.
                unbindService(this@AppHomeActivity)
                unregisterReceiver(speedometerReceiver)

                // Runs after unbinding so the saved trip is the last one received; at this point
                // the duration label still holds the final elapsed time.
                addModelToDatabase()
            } catch (e: Exception) {
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Log.d(TaskLog, " onPostExecute")
            try {
                stopAfterAdProcedure()
            } catch (e: Exception) {
            }
        }
    }
    //------------------------------------------Setting Meter Views--------------------------

    private fun checkMeterMode() {
        // Reloads the mode from preferences, then shows the digital text views or the analog
        // gauge; the toggle's icon and label name the mode a tap would switch to.
        isDigitalMode = savingHelper.isSpeedometerDigitalModel
        try {
            if (isDigitalMode) {
                Glide.with(this@AppHomeActivity)
                        .load(R.drawable.analog_meter)
                        .into(ivAnalogDigital)
                tvAnalogDigital.text = "Analog"
                speedViewDigital.visibility = View.VISIBLE
                speedViewDigitalOpacity.visibility = View.VISIBLE
                speedViewDigitalUnit.visibility = View.VISIBLE
                speedViewAnalog.visibility = View.INVISIBLE
            } else {
                Glide.with(this@AppHomeActivity)
                        .load(R.drawable.digital_meter)
                        .into(ivAnalogDigital)
                tvAnalogDigital.text = "Digital"
                speedViewDigital.visibility = View.INVISIBLE
                speedViewDigitalOpacity.visibility = View.INVISIBLE
                speedViewDigitalUnit.visibility = View.INVISIBLE
                speedViewAnalog.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Converts the battery broadcast into a percentage for the meter. Example: level 45 on scale
     * 200 gives 22. A missing level or a non-positive scale gives 0, and the charging state comes
     * from the helper's status string.
     */
    private val batteryBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context?, intent: Intent) {
            try {
                Log.d("Broadsadf:", " onReceive: " + "BatteryBroadcast")
                val present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)

                if (present) {
                    val batteryLevel = if (level >= 0 && scale > 0) level * 100 / scale else 0
                    batteryView.setChargeLevel(batteryLevel)
                    batteryView.setCharging(AppHelper.getStatusString(status) == "Charging")
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns false for a null context or an activity that is finishing or destroyed, since Glide
     * rejects loads into a destroyed activity.
     */
    fun isValidContextForGlide(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing()) {
                return false
            }
        }
        return true
    }

    /** Starting Services and Saving Data with Async Task */
    private fun callForLocationApi() {
        // With GPS turned off it only shows the location dialog, and tracking does not start; the
        // user must tap start again.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationServicesChecker.showLocationAlertDialogToUser(this)
        } else {
            startWithAds()
        }
    }

    /** Dialogs and Helping Function */
    private fun isGivenServiceRunning(serviceClass: Class<*>): Boolean {
        // Compares each running service's class name with the given class; the first match returns
        // true.
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun getDeviceDisplayMetrics() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        Log.d("DisplayDetails:", " $widthPixels : $heightPixels")
    }

    /**
     * Computes the physical screen diagonal from pixel counts divided by the per-axis dpi, using
     * Pythagoras.
     */
    private fun getDeviceInches(): Double {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val yInches = metrics.heightPixels / metrics.ydpi
        val xInches = metrics.widthPixels / metrics.xdpi
        val diagonalInches = sqrt(xInches.toDouble().pow(2.0) + yInches.toDouble().pow(2.0))

        Log.d("DisplayDetails", "Screen inches : $diagonalInches")
        return diagonalInches
    }
}
