/*
 * Screen for sharing speed with other users. Its switch starts or stops SharingService after a
 * location-permission flow, and its cards open dialogs to create or join a sharing room, or open
 * the history, intro or subscription screens. With the switch on, control runs onCheckedChanged →
 * checkPermissionAndGo (below Android 11) or checkAndroid11Permissions →
 * onRequestPermissionsResult → startSharingService, which also needs network and GPS. A
 * HandlerThread made in initViews runs a ServiceStatusPoller that checks the service every second
 * and updates the switch on the UI thread. onResume starts that poller, onPause clears it and
 * onDestroy quits the thread, while onCreate may also fetch the server host and auth details.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeActivity
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity
import com.fenteno.digital.hud.gps.app.app_services.SharingService
import com.suke.widget.SwitchButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat

import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import app.callback.NameListener
import app.callback.PermissionListener
import app.callback.RoomIdListener
import app.dialogs.BackgroundPermissionDialog
import app.dialogs.JoinSharingRoomDialog
import app.dialogs.RoomNameDialog
import app.dialogs.ServiceIntroDialog
import app.history.model.AuthHostModel
import app.room.api.RoomApiHelper
import app.room.callbacks.RoomDetailsCallback
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ServerPrefsHelper
import app.util.ThemeHelper
import smartdevelop.ir.eram.showcaseviewlib.GuideView

/**
 * Suppresses warnings for the deprecated platform calls used below, such as getRunningServices and
 * onBackPressed.
 */
@Suppress("DEPRECATION")
class AppSharingActivity : AppCompatActivity(), View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    private var shouldShowIntroScreen1 = false
    private var shouldShowServiceIntro = false
    private var isServiceRunning = false
    /**
     * Background thread whose looper runs the service status poll; it is created in initViews and
     * quit in onDestroy.
     */
    private var handlerThread: HandlerThread? = null
    /**
     * Public so ServiceStatusPoller can re-post itself on it; posting stops whenever onPause
     * clears its queue.
     */
    var taskingHandler: Handler? = null
    private lateinit var firebaseDatabaseReference: DatabaseReference
    /**
     * Log tag, public because ServiceStatusPoller logs with it.
     */
    val TAG = "SharingLogger:"
    /**
     * Public so the status updater runnables can write sharingServiceStatus from outside the
     * activity.
     */
    lateinit var savingHelper: SavingHelper
    /**
     * Holds the first-run flags shouldShowIntroScreen1 and shouldShowServiceIntro, both read with
     * a default of true when absent.
     */
    private lateinit var showcasePreferences: SharedPreferences

    /**
     * Android 11+ path, step one: if either foreground location permission is missing, requests
     * both under code 2 and lets onRequestPermissionsResult continue; otherwise goes straight to
     * the background step under code 3.
     */
    private fun checkAndroid11Permissions() {
        // checking android 11
        if (ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Asking Foreground Location.")
            ActivityCompat.requestPermissions(
                this@AppSharingActivity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION),
                2
            )
        } else {
            Log.d(TAG, " Android 11 Foreground is already granted. Now asking Background Location.")
            checkBackgroundLocationPermissionAPI30(REQUEST_ACCESS_BACKGROUND_LOCATION)
        }
    }   // Android 11 checking

    /**
     * Android 11+ step two: without background location, shows BackgroundPermissionDialog first
     * and only requests the permission, under the passed code, once its listener fires; with it
     * already granted, starts the service directly.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode:Int) {
        if (ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Asking Background Location.")
            BackgroundPermissionDialog(this@AppSharingActivity, object : PermissionListener {
                override fun onPermissionsGranted() {
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        backgroundLocationRequestCode
                    )
                }
            }).show()
        } else {
            Log.d(TAG, " Android 11 Background is already granted.")
            // background is already granted
            startSharingService()
        }  // Android 11 Background Location Request
    }      // Android 11 Background Location Check

    /**
     * Schedules the first ServiceStatusPoller run one second out on the background handler; the
     * poller then re-posts itself, so this call only starts the loop. It does nothing while the
     * handler is null.
     */
    private fun checkForServiceTask() {
        // polls the service state once a second
        taskingHandler?.let {
            try {
                it.postDelayed(ServiceStatusPoller(this), 1000)
            } catch (exception: Exception) {
            }
        }
    }

    /**
     * Pre-Android 11 path: starts the service only when fine, coarse and background location are
     * all granted; otherwise asks for all three at once under request code 1.
     */
    private fun checkPermissionAndGo() {
        // we need to get permissions now
        // checking
        if (ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this@AppSharingActivity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startSharingService()
        } else {
            ActivityCompat.requestPermissions(
                this@AppSharingActivity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                1
            )
        }

    }

    /**
     * Fetches auth and host asynchronously. On success both values are stored in ServerPrefsHelper
     * and the shared AppHelper.hostDetailsFetched flag is set; on failure the flag is cleared.
     */
    private fun getHostDetailsFromServer() {
        appRetrofitHelper.getServerHostDetails(object : RoomDetailsCallback {
            override fun onDetailsFailed(error: String?) {
                Log.d(TAG, "onDetailsFailed: $error")
                AppHelper.hostDetailsFetched = false
            }

            override fun onDetailsFetched(authHostModel: AuthHostModel?) {
                Log.d(TAG, "onDetailsFetched: " + authHostModel!!.auth + ", " + authHostModel.host)
                // A response missing either field is dropped without touching the flag or the
                // stored values.
                if (authHostModel.host == null || authHostModel.auth == null) return
                AppHelper.hostDetailsFetched = true
                serverPrefsHelper.serverAuth = authHostModel.auth
                serverPrefsHelper.serverHost = authHostModel.host
            }
        })
    }

    /**
     * Loads the banner into bannerContainer; any failure is swallowed, so the screen still opens
     * without an ad.
     */
    private fun initAppBannerAd() {
        try {
            val linearLayout = findViewById<LinearLayout>(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this@AppSharingActivity, linearLayout)
        } catch (ignored: Exception) { }
    }

    private fun initViews() {
        findViewById<LottieAnimationView>(R.id.animHeader).loop(true)
        appRetrofitHelper = RoomApiHelper(this@AppSharingActivity)
        serverPrefsHelper = ServerPrefsHelper(this@AppSharingActivity)
        // The poller runs on this thread, so the running-services query stays off the UI thread,
        // and the UI changes are sent back with runOnUiThread.
        handlerThread = HandlerThread("HandlerThread")
        if (handlerThread != null) {
            handlerThread!!.start()
            taskingHandler = Handler(handlerThread!!.looper)
        }
        savingHelper = SavingHelper(this)
        firebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("Users")
        findViewById<CardView>(R.id.cvShareLoc).setOnClickListener(this)
        findViewById<CardView>(R.id.cvSeeLoc).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivGuide).setOnClickListener(this)
        findViewById<CardView>(R.id.cvSharingHistory).setOnClickListener(this)
        findViewById<SwitchButton>(R.id.switchService).setOnCheckedChangeListener(this)
        findViewById<LottieAnimationView>(R.id.animHeader).setOnClickListener(this)
        showcasePreferences = getSharedPreferences("showcasePreferences", Context.MODE_PRIVATE)
        shouldShowIntroScreen1 = showcasePreferences.getBoolean("shouldShowIntroScreen1", true)
        // On the very first open the flag is saved as false before leaving, so the intro opens
        // only once from here; the remaining onCreate steps still run after
        // openSharingIntroActivity returns.
        if (shouldShowIntroScreen1) {
            shouldShowIntroScreen1 = false
            showcasePreferences.edit().putBoolean("shouldShowIntroScreen1", false).apply()
            openSharingIntroActivity()
        } else {
            // Read only when the intro is skipped; showServiceIntro stores it as false once its
            // tooltip is dismissed.
            shouldShowServiceIntro = showcasePreferences.getBoolean("shouldShowServiceIntro", true)
        }

    }

    /**
     * Scans the services reported by ActivityManager and matches by fully qualified class name; it
     * is public for ServiceStatusPoller and has the same body as isMyServiceRunning.
     */
    fun isGivenServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Used by onResume for the one-off sync of the switch with the service state.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Asks for a room id and opens the invited-room screen with it under the extra key Model,
     * passing the intent to the interstitial ad helper rather than starting it here.
     */
    private fun joinSharingRoom() {
        val joinSharingRoomDialog = JoinSharingRoomDialog(this@AppSharingActivity, object : RoomIdListener {
            override fun onRoomIdProcessed(roomId: String?) {
                val intent = Intent(this@AppSharingActivity, AppSpeedRoomInvitedServerActivity::class.java)
                intent.putExtra("Model", roomId)
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(this@AppSharingActivity, AdManager.speedoInterstitialAd, intent)
            }
        })
        joinSharingRoomDialog.show()
    }

    private fun moveToPremiumActivity() {
        val intent = Intent(this@AppSharingActivity, AppSubscriptionsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Once RoomNameDialog reports a name, opens the room server screen through the interstitial ad
     * helper; any exception while building or showing the dialog is swallowed.
     */
    private fun moveToSharingRoomActivity() {
        try {
            val roomNameDialog = RoomNameDialog(this@AppSharingActivity, object : NameListener {
                override fun onNameGiven() {
                    val intent = Intent(this@AppSharingActivity, AppSpeedRoomServerActivity::class.java)
                    SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                        this@AppSharingActivity,
                        AdManager.speedoInterstitialAd, intent)
                }
            })
            roomNameDialog.show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Finishes this screen after starting the intro, so it is removed from the back stack.
     */
    private fun openSharingIntroActivity() {
        val intent = Intent(this@AppSharingActivity, AppIntroActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Shows the service intro dialog only when SavingHelper's serviceDialogStatus is true.
     */
    private fun showServiceDialog() {
        if (savingHelper.serviceDialogStatus) {
            try {
                val serviceIntroDialog = ServiceIntroDialog(this)
                serviceIntroDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Points a tooltip at the service switch; tapping anywhere dismisses it and saves
     * shouldShowServiceIntro as false.
     */
    private fun showServiceIntro() {
        val dismissListener: GuideView.GuideListener = object : GuideView.GuideListener {
            override fun onDismiss(tap: View?) {
                shouldShowServiceIntro = false
                showcasePreferences.edit().putBoolean("shouldShowServiceIntro",false).apply()
            }
        }

        val tooltip = GuideView.Builder(this@AppSharingActivity).setTargetView(findViewById(R.id.switchService))
            .setGravity(GuideView.Gravity.auto).setDismissType(GuideView.DismissType.anywhere)
            .setGuideListener(dismissListener).build()
        tooltip.setTitle("Enable/Disable Button")
        tooltip.setContentText("You can enable/disable your Speed sharing with other users using this button.")
        tooltip.setTitleTextSize(20)
        tooltip.setContentTextSize(15)
        tooltip.show()
    }

    /**
     * Final gate before starting SharingService: it needs network, then the GPS provider enabled.
     * With GPS off it only shows the location-settings alert and starts nothing.
     */
    private fun startSharingService() {
        if (AppHelper.isNetworkAvailable(this@AppSharingActivity)) {
            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationServicesChecker.showLocationAlertDialogToUser(this)
            } else {
                val serviceIntent = Intent(this, SharingService::class.java)
                // From Android O a service started this way must call startForeground soon after
                // it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            }
        } else {
            Toast.makeText(this@AppSharingActivity, "You need an active internet connection to use this feature.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Failures from stopService are swallowed; the caller updates the switch state either way.
     */
    private fun stopSharingService() {
        try {
            stopService(Intent(this, SharingService::class.java))
        } catch (e: Exception) {
        }
    }


    /**
     * Chooses the home screen by AppSignInActivity.isFromHome and hands its intent to the
     * interstitial helper; super is not called, so a back press is handled only through that
     * helper.
     */
    override fun onBackPressed() {
        Log.d("BackLog:", "onBackPressed: Backing: " + AppSignInActivity.isFromHome)
        if (AppSignInActivity.isFromHome) {
            val intent = Intent(this@AppSharingActivity, AppHomeNewActivity::class.java)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                this@AppSharingActivity,
                AdManager.speedoInterstitialAd, intent)
        } else {
            val intent = Intent(this@AppSharingActivity, AppHomeActivity::class.java)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                this@AppSharingActivity,
                AdManager.speedoInterstitialAd, intent)
        }
    }

    /**
     * Turning the switch on starts the version-specific permission flow, which may finish later,
     * and at once saves the enabled state and shows Disable. The saved status and label therefore
     * follow the user's choice, while the poller later shows whether the service actually runs.
     */
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        if (view?.id == R.id.switchService) {
            // service button has been turned on / off
            Log.d(TAG, "Switch Service: $isChecked")
            if (isChecked) {
                // Below Android 11 background location is requested along with foreground; from 11
                // it is requested in a separate second step.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // below android 11
                    Log.d(TAG, " Requesting Android < 11 Permissions.")
                    checkPermissionAndGo()
                } else {
                    // running android 11
                    checkAndroid11Permissions()
                    Log.d(TAG, " Requesting Android 11 Permissions.")
                }
                isServiceRunning = true
                savingHelper.sharingServiceStatus = isChecked
                findViewById<SwitchButton>(R.id.switchService).isChecked = isChecked
                findViewById<TextView>(R.id.tvService).text = "Disable"
            } else {
                // stopping the service
                stopSharingService()
                isServiceRunning = false
                savingHelper.sharingServiceStatus = isChecked
                findViewById<SwitchButton>(R.id.switchService).isChecked = isChecked
                findViewById<TextView>(R.id.tvService).text = "Enable"
            }
        }
    }

    /**
     * Dispatches taps by view id; the share and see-location cards need network before they open
     * their dialogs.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.ivBack) {
            onBackPressed()
        } else if (view?.id == R.id.animHeader) {
            moveToPremiumActivity()
        } else if (view?.id == R.id.cvSharingHistory) {
            startActivity(Intent(this@AppSharingActivity, AppLeaderboardHistoryActivity::class.java))
        } else if (view?.id == R.id.ivGuide) {
            openSharingIntroActivity()
        } else if (view?.id == R.id.cvShareLoc) {
            if (AppHelper.isNetworkAvailable(this@AppSharingActivity)) {
                moveToSharingRoomActivity()
            } else {
                Toast.makeText(this@AppSharingActivity, "You need an active internet connection to use this feature.", Toast.LENGTH_SHORT).show()
            }
        } else if (view?.id == R.id.cvSeeLoc) {
            if (AppHelper.isNetworkAvailable(this@AppSharingActivity)) {
                joinSharingRoom()
            } else {
                Toast.makeText(this@AppSharingActivity, "You need an active internet connection to use this feature.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Order matters here: the theme is set before setContentView so that it applies to the
     * inflated views, and initViews runs before anything that uses savingHelper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_sharing)
        initViews()
        showServiceDialog()
        initAppBannerAd()
        // When the flag is already true, this open resets it to false, so the next open with
        // network fetches again. Example: the first open fetches and sets true, the second open
        // clears the flag, and the third open fetches again.
        if (AppHelper.isNetworkAvailable(this@AppSharingActivity) && !AppHelper.hostDetailsFetched) {
            getHostDetailsFromServer()
        } else {
            AppHelper.hostDetailsFetched = false
        }
    }

    companion object {
        /**
         * Request code for the background location step; the literals 1 and 2 cover the
         * pre-Android 11 request and the foreground request.
         */
        const val REQUEST_ACCESS_BACKGROUND_LOCATION = 3
    }

    /**
     * quitSafely lets messages that are already due finish but drops delayed ones, which ends the
     * poller loop.
     */
    override fun onDestroy() {
        if (handlerThread != null) {
            handlerThread?.quitSafely()
        }
        super.onDestroy()
    }

    /**
     * Clears every pending callback on the handler, which stops the self-reposting poller while
     * the screen is paused; a null handler throws here and the exception is ignored.
     */
    override fun onPause() {
        try {
            taskingHandler!!.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
        super.onPause()
    }

    /**
     * Continues the permission flows by request code: 1 starts the service, 2 moves on to the
     * background step, and 3 starts the service. Only grantResults[0] is checked, which for code 1
     * is fine location, and a denial only logs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            Log.d(TAG, " Granted Below Android 11 All permissions.")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // start the service with full permissions
                startSharingService()
            } else {
                Log.d(TAG, "Not Granted Below Android 11 All permissions.")
            }
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Granted Android 11 Foreground permissions.")
                checkBackgroundLocationPermissionAPI30(REQUEST_ACCESS_BACKGROUND_LOCATION)
            } else {
                Log.d(TAG, "Not Granted Android 11 Foreground permissions.")
            }
        } else if (requestCode == REQUEST_ACCESS_BACKGROUND_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Granted Android 11 Background permissions.")
                startSharingService()

            } else {
                Log.d(TAG, "Not Granted Android 11 Background permissions.")
            }

        }
    }

    /**
     * Restarts the poll loop and syncs the switch, the label and the saved sharingServiceStatus
     * once with whether SharingService is running now; isServiceRunning is taken from widgetStatus
     * instead.
     */
    override fun onResume() {
        super.onResume()
        checkForServiceTask()
        if (isMyServiceRunning(SharingService::class.java)) {
            // service is running, show enabled
            savingHelper.sharingServiceStatus = true
            isServiceRunning = savingHelper.widgetStatus
            findViewById<SwitchButton>(R.id.switchService).isChecked = true
            findViewById<TextView>(R.id.tvService).text = "Disable"
        } else {
            // service is not running, show disabled
            savingHelper.sharingServiceStatus = false
            isServiceRunning = savingHelper.widgetStatus
            findViewById<SwitchButton>(R.id.switchService).isChecked = false
            findViewById<TextView>(R.id.tvService).text = "Enable"
        }
    }
}
