/*
 * Runs the admin side of a shared speed room. On the first resume it asks the server to create a
 * room, then connects a Pusher client to the configured host, subscribes to the private channel
 * the server returned and binds the room event, whose JSON "text" array becomes the member list
 * shown in a two-column grid. A failed creation triggers one leave-previous-room-and-retry cycle,
 * and a second failure, a deep-link failure or a channel auth failure exits to the leaderboard. A
 * background HandlerThread carries the delayed room check, and shouldTerminateRoom, set by the
 * exit dialogs, decides in onDestroy whether the server room is ended or only left. Location
 * permissions are requested in stages, and SharingService starts once they are granted.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.util.HttpAuthorizer
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_services.SharingService
import app.ads.AdManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import app.callback.CompletionListener
import app.callback.RoomExitListener
import app.callback.RoomRemovedListener
import app.callback.UserRemovalListener
import app.callback.UserRemovedListener
import app.dialogs.AdminRemoveUserDialog
import app.dialogs.CreatingRoomDialog
import app.dialogs.ExitSharingAdminDialog
import app.dialogs.RoomEndedDialog
import app.history.model.UserInfo
import app.model.actionlog.ActionLogResponse
import app.model.result.ResultResponse
import app.model.roominfo.RoomInfoResponse
import app.room.api.RoomApiHelper
import app.room.callbacks.AdminLeaveCallback
import app.room.callbacks.RoomCreateCallback
import app.room.callbacks.UserRemovedCallback
import app.ui.adapter.UserRoomAdapter
import app.util.AppHelper
import app.util.DeepLinkGenerator
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ServerPrefsHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.HashMap
import org.json.JSONObject

/**
 * The activity passes itself to UserRoomAdapter as the third constructor argument, and
 * onUserRemoved is the UserRemovedListener entry point that opens the removal confirmation.
 */
class AppSpeedRoomServerActivity : RoomActivity(), UserRemovedListener {
    /**
     * Set in callPusherSubscribeAndBindOperation once the room exists and Pusher is initialised;
     * bindToSpecificEvent and disconnectPusherAndEvents read it.
     */
    private var channel: PrivateChannel? = null
    /**
     * Raw channel name from the create-room response; "private-" is prepended both when
     * subscribing and when unsubscribing, so the two calls name the same channel.
     */
    private var channelName: String? = null
    /**
     * Its looper backs taskingHandler; it is quit in onDestroy and again when checkForDuration
     * reaches the room time limit.
     */
    private var handlerThread: HandlerThread? = null
    var isPusherConnected = false
    /**
     * Set right after the creation request is started, not on success, so later resumes never send
     * a second create request while one is pending or after it failed.
     */
    private var isRoomCreated = false
    /**
     * Becomes true on the first successful subscription, so the delayed room check and the event
     * binding are set up once per activity.
     */
    private var isChannelBound = false
    /**
     * Set by onRequestPermissionsResult and cleared by the next onResume, which then skips
     * restarting the permission flow for that one resume.
     */
    private var permissionAnswered = false
    lateinit var loadingDialog: CreatingRoomDialog
    private var pusher: Pusher? = null
    /**
     * 0 allows a single cleanup-and-retry after a failed creation; any later failure sees 1 and
     * gives up.
     */
    private var roomCreateTryCount = 0
    /**
     * Server-assigned room id, used to generate the login deep link.
     */
    private var roomId = 0
    /**
     * Wall-clock milliseconds at creation success; checkForDuration subtracts it from the current
     * time, and it is reset to 0 whenever the room is stopped.
     */
    private var roomStartTime: Long = 0

    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var purchaseHelper: BillingPreferences
    override lateinit var savingHelper: SavingHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper

    /**
     * Runs posted work on handlerThread's looper, off the main thread; null until initViews runs.
     */
    var taskingHandler: Handler? = null
    override lateinit var usersAdapter: UserRoomAdapter
    /**
     * Holds the member total reported by the create-room response.
     */
    private var usersCount = 0
    val TAG = "RoomLogger:"
    val REFRESH_TIME = 1000L
    /**
     * The same ArrayList instance is handed to UserRoomAdapter, so it is replaced in place (clear
     * then addAll) on the UI thread instead of being reassigned; it also travels as the "Model"
     * extra to the leaderboard and map screens.
     */
    private var listUsers = ArrayList<UserInfo>()
    /**
     * Read in onDestroy: true sends the "YES" leave request, false sends "NO". It defaults to
     * true, so any exit that does not go through the keep-room choice ends the server room.
     */
    var shouldTerminateRoom = true

    /**
     * Connection-state listener passed to pusher.connect in initPusher.
     */
    val listener = ChannelListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_speed_room)
        serverPrefsHelper = ServerPrefsHelper(this)
        // Logs only whether the sign-up token is present, never the token itself.
        Log.d(TAG, "Admin token loaded: " + !serverPrefsHelper.signUpToken.isNullOrEmpty())
        // initViews must run before onResume, which relies on appRetrofitHelper, loadingDialog and
        // purchaseHelper being initialised.
        initViews()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy: called")
        // Every cleanup step sits in one try so that a failure in any of them still lets
        // super.onDestroy run.
        try {
            // Stops the background looper and drops pending delayed checks so none runs against a
            // destroyed activity.
            handlerThread?.quitSafely()
            taskingHandler!!.removeCallbacksAndMessages(null)
            roomStartTime = 0
            // Chooses between ending the whole server room and only removing the admin, according
            // to the exit dialog's choice or the true default.
            if (shouldTerminateRoom){
                terminateCompleteRoomServer()
            }else{
                removeCurrentUserFromRoomServer()
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismissDialog()
            }
            // The channel is unbound and the socket closed after the leave request has been
            // issued; the leave goes through appRetrofitHelper, not the socket.
            disconnectPusherAndEvents()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun initPusher() {
        try {
            val header: MutableMap<String, String> = HashMap()
            // The sign-up token becomes the Authorization header on the HttpAuthorizer's request
            // to serverAuth, which Pusher calls to authorise private-channel subscriptions.
            header["Authorization"] = serverPrefsHelper.signUpToken
            val authorizer = HttpAuthorizer(serverPrefsHelper.serverAuth)
            authorizer.setHeaders(header)
            val options = PusherOptions()
            // setCluster also resets host and ports, so it has to come before the port and host
            // calls that override it. The connection then goes to serverHost on port 6001 over
            // TLS, as the members' screen connects.
            options.setCluster(getString(R.string.pusher_cluster))
            options.setUseTLS(true)
            options.setWsPort(6001)
            options.setWssPort(6001)
            options.setHost(serverPrefsHelper.serverHost)
            options.setAuthorizer(authorizer)
            pusher = Pusher(getString(R.string.pusher_key), options)
            // ConnectionState.ALL makes the listener receive every connection state change, not
            // just one.
            pusher!!.connect(listener, ConnectionState.ALL)
        } catch (e: Exception) {
            Log.d(TAG, "initPusher: " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        purchaseHelper = BillingPreferences(this)
        savingHelper = SavingHelper(this)
        // The thread is started before its looper is read; Handler(it.looper) needs a running
        // thread to have a looper.
        handlerThread = HandlerThread("HandlerThread").also {
            it.start()
            taskingHandler = Handler(it.looper)
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivPopUp).setOnClickListener { showPopUpMenu() }
        findViewById<TextView>(R.id.tvHeader).text = AppHelper.roomName

        findViewById<ConstraintLayout>(R.id.layoutInvitation).setOnClickListener(InvitationClickListener(this))

        loadingDialog = CreatingRoomDialog(this)
        // The adapter keeps the listUsers reference, so later notifyDataSetChanged calls show
        // whatever that list holds.
        usersAdapter = UserRoomAdapter(this, listUsers, this)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Two columns; the span of each item is decided by FullSpanSizeLookup.
            layoutManager = GridLayoutManager(this@AppSpeedRoomServerActivity, 2).apply {
                spanSizeLookup = FullSpanSizeLookup()
            }

            adapter = usersAdapter
        }
    }

    private fun performRoomCreationUsingServer() {
        try {
            // The dialog stays up until the first room event arrives on the channel or an error
            // path dismisses it.
            loadingDialog.show()
            appRetrofitHelper.createRoomForUser(
                AppHelper.roomName,
                object : RoomCreateCallback {
                    override fun onRoomCreateFailed(error: String?) {
                        Log.d(TAG, " Server Room Create unsuccess: $error")
                        // First failure: leave any previous room with "YES", and on success create
                        // again. Example: create fails (count 0) → old room left → create retried
                        // → fails again (count 1) → errorAndFinishingHelper.
                        if (roomCreateTryCount == 0) {
                            removeAdminFromPreviousRoom()
                            roomCreateTryCount++;
                        } else {
                            errorAndFinishingHelper()
                        }
                    }

                    override fun onRoomCreateSuccess(model: RoomInfoResponse?) {
                        // A null model leaves every room field unset and starts no connection.
                        if (model != null) {
                            usersCount = model.total
                            roomId = model.roomId
                            channelName = model.channelName
                            roomStartTime = System.currentTimeMillis()
                            Log.d(TAG, " Server Room Create Success: " + model.roomId)
                            // initPusher must come before the subscribe call, which does nothing
                            // while pusher is null; channelName!! is the value assigned two lines
                            // above.
                            initPusher()
                            addDeepLinkingForServerUser(roomId)
                            callPusherSubscribeAndBindOperation(channelName!!)
                        }
                    }

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared exit path for creation, deep-link and channel auth failures.
     */
    private fun errorAndFinishingHelper() {
        try {
            // Callers may be on network or socket threads, so the dialog and toast are posted to
            // the UI thread.
            runOnUiThread {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
                Toast.makeText(
                    this@AppSpeedRoomServerActivity,
                    "Cannot create room.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Ensures onDestroy ends the server room rather than leaving it open.
            shouldTerminateRoom = true
            moveToLeaderBoardActivity()
        } catch (e: Exception) {
        }
    }


    /**
     * Sends "NO", the flag used when the admin chose to keep the room in the exit dialog; the
     * result is only logged.
     */
    private fun removeCurrentUserFromRoomServer() {
        appRetrofitHelper.adminLeaveCurrentRoom(
            "NO",
            object : AdminLeaveCallback {
                override fun adminLeaveFailed(error: String?) {
                    Log.d(TAG, "adminLeaveFailed: $error"
                    )
                }

                override fun adminLeaveSuccess(model: ResultResponse?) {
                    Log.d(TAG, "adminLeaveSuccess: ${model!!.type}"
                    )
                }
            }
        )
    }
    /**
     * Sends "YES", the same request used to clear an old room before a retry; the result is only
     * logged.
     */
    private fun terminateCompleteRoomServer() {
        appRetrofitHelper.adminLeaveCurrentRoom(
            "YES",
            object : AdminLeaveCallback {
                override fun adminLeaveFailed(error: String?) {
                    Log.d(TAG, "adminLeaveFailed: $error"
                    )
                }

                override fun adminLeaveSuccess(model: ResultResponse?) {
                    Log.d(TAG, "adminLeaveSuccess: ${model!!.type}"
                    )
                }
            }
        )
    }


    /**
     * Unlike the two leave calls above, its outcome drives control flow: success re-enters
     * performRoomCreationUsingServer, failure exits the screen.
     */
    private fun removeAdminFromPreviousRoom() {
        appRetrofitHelper.adminLeaveCurrentRoom(
            "YES",
            object : AdminLeaveCallback {
                override fun adminLeaveFailed(error: String?) {
                    Log.d(TAG, "adminLeaveFailed Old Room: $error"
                    )
                    errorAndFinishingHelper()
                }

                override fun adminLeaveSuccess(model: ResultResponse?) {
                    Log.d(TAG, "adminLeaveSuccess Old Room: ${model!!.type}"
                    )
                    performRoomCreationUsingServer()
                }
            }
        )
    }


    /**
     * Generates the invitation deep link for this room id once the room exists.
     */
    private fun addDeepLinkingForServerUser(roomId: Int) {
        try {
            DeepLinkGenerator.getInstance().generateDeepLinkForLogin(
                this,
                roomId,
                object : CompletionListener {
                    override fun onComplete(isComplete: Boolean, urlId: String?) {
                        Log.d(TAG, "Deep Linking Success: $urlId"
                        )
                        // A null urlId leaves the previously stored id in place.
                        urlId?.let {
                            serverPrefsHelper.deepLinkingUrlId = urlId
                        }
                    }

                    override fun onFailed(isFailed: Boolean) {
                        Log.d(TAG, "Deep Linking Failed: $isFailed"
                        )
                        // A deep-link failure ends the whole room even though the channel may
                        // already be subscribed.
                        errorAndFinishingHelper()
                    }

                }
            )
        } catch (e: Exception) {

        }
    }

    private fun bindToSpecificEvent() {
        // Binding only makes sense after subscription; the method is called from
        // onSubscriptionSucceeded, where the flag should already be true.
        if (channel != null && channel!!.isSubscribed) {
            Log.d(TAG, " Chanel is subscribed :" + channel!!.name)
            channel!!.bind(
                getString(R.string.event_name),
                object : PrivateChannelEventListener {
                    override fun onEvent(event: PusherEvent?) {
                        // The first room event is what closes the creating dialog that
                        // performRoomCreationUsingServer opened.
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismissDialog()
                        }
                        try {

                            if (event != null) {
                                if (event.data != null) {
                                    // An empty payload is skipped; a payload without a "text"
                                    // array throws in getJSONArray, and the outer catch drops the
                                    // event, so listUsers keeps its previous content.
                                    if (event.data.length > 0) {
                                        val jsonResponse = JSONObject(event.data)
                                        val dataArray = jsonResponse.getJSONArray("text")
                                        val count = dataArray.length()
                                        val tempUserList = ArrayList<UserInfo>()
                                        for (i in 0 until count) {
                                            // Each entry is parsed in its own try, so a bad entry
                                            // is dropped and the rest kept. Example: three entries
                                            // where the second lacks "userSpeed" give a list of
                                            // two.
                                            try {
                                                val jsonObj = dataArray.getJSONObject(i)
                                                val userInfo = UserInfo()
                                                // userId is taken from "api_token", which is what
                                                // moveCurrentUserToFirst compares against the
                                                // admin's sign-up token.
                                                userInfo.userId = jsonObj.getString("api_token")
                                                userInfo.userName = jsonObj.getString("userName")
                                                userInfo.userEmail = jsonObj.getString("userEmail")
                                                userInfo.isUserOnline = jsonObj.getBoolean("userOnline")
                                                userInfo.userLatitude = jsonObj.getDouble("userLatitude")
                                                userInfo.userLongitude = jsonObj.getDouble("userLongitude")
                                                userInfo.userSpeed = jsonObj.getInt("userSpeed")
                                                userInfo.speedUnit = jsonObj.getString("speedUnit")
                                                userInfo.userMax = jsonObj.getInt("userMax")
                                                userInfo.userAvg = jsonObj.getInt("userAvg")
                                                userInfo.userTime = jsonObj.getString("userTime")
                                                userInfo.userDistance = jsonObj.getString("userDistance")

                                                tempUserList.add(userInfo)
                                            } catch (ex: Exception) {
                                            }
                                        }
                                        // The new list is built first and swapped in afterwards
                                        // on the UI thread, which the adapter reads it from, so a
                                        // parse failure partway through leaves the previous list
                                        // untouched.
                                        runOnUiThread {
                                            listUsers.clear()
                                            listUsers.addAll(tempUserList)

                                            moveCurrentUserToFirst()
                                            notifyMyAdapter()
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "Event is null:")
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onAuthenticationFailure(message: String?, e: Exception?) {
                        Log.d(TAG, "onAuthenticationFailure : $message")
                        errorAndFinishingHelper()
                    }

                    override fun onSubscriptionSucceeded(channelName: String?) {
                        Log.d(TAG, "onSubscriptionSucceeded 2: $channelName")
                    }

                    override fun onError(message: String?, e: Exception?) {
                    }
                })
        } else {
            Log.d(TAG, " Chanel not subscribed")
        }

    }

    /**
     * Reorders listUsers in place so the admin's own entry is first. Example: [A, B, admin]
     * becomes [admin, A, B]. If no entry matches, the order is unchanged, and with duplicate
     * matches only the last one found is moved.
     */
    private fun moveCurrentUserToFirst() {
        try {
            var adminModel: UserInfo? = null
            for (model in listUsers) {
                if (model.userId == serverPrefsHelper.signUpToken) {
                    adminModel = model
                }
            }
            adminModel?.let {
                listUsers.remove(adminModel)
                listUsers.add(0, adminModel)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Posts a DelayedRoomCheck to the background handler after 500 ms; if taskingHandler is null
     * nothing is scheduled.
     */
    private fun checkForRoomUsersUsingServerAnInternetAlso() {
        taskingHandler?.let {
            try {
                it.postDelayed(
                    DelayedRoomCheck(this), 500
                )
            } catch (ex: Exception) {
            }
        }
    }

    fun checkForDuration() {
        val currentTime = System.currentTimeMillis()
        // The elapsed milliseconds are read as a UTC date so the calendar fields give minute and
        // second: 3,725,000 ms gives hour 1, minute 2 and second 5, shown as "01 : 02 : 05".
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = (currentTime - roomStartTime)
        val second = cal[Calendar.SECOND]
        val minute = cal[Calendar.MINUTE]
        // Hours come from the raw milliseconds, not the calendar's hour field, so they do not wrap
        // at a day: 90,000,000 ms gives 25.
        val hour: Long = (cal.timeInMillis / (1000 * 60 * 60))

        val secondText = if (second < 10) "0$second" else second.toString()
        val minuteText = if (minute < 10) "0$minute" else minute.toString()

        val finalDuration =
            (if (hour < 10) "0$hour" else "$hour") + " : " + minuteText + " : " + secondText

        Log.d("TimeLogger: ", finalDuration)
        findViewById<TextView>(R.id.tvDuration).text =
            finalDuration

        // The limit depends on whether any subscription package is active.
        val timeToRunAd =
            if (purchaseHelper.isAnyPackageSubscribed()) AppHelper.PAID_ROOM_TIME else AppHelper.TRIAL_ROOM_TIME
        // The comparison uses the calendar's minute field (0–59), not the total minutes, so at
        // 01:05:00 the value compared is 5.
        if (minute >= timeToRunAd) {
            try {
                // Stops the background thread and its pending callbacks so no further checks run,
                // then zeroes the start time and marks the room for termination.
                handlerThread?.quitSafely()
                taskingHandler!!.removeCallbacksAndMessages(null)
                roomStartTime = 0
                shouldTerminateRoom = true
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
            } catch (e: Exception) {
            }
            try {
                val dialog = RoomEndedDialog(this,
                    object : RoomRemovedListener {
                        override fun onRoomRemoved() {
                            shouldTerminateRoom = true
                            moveToLeaderBoardActivity()
                        }
                    })
                // Showing a dialog on a finishing activity can throw, so it is only shown while
                // the activity is still alive.
                if (!isFinishing)
                    dialog.show()
            } catch (e: Exception) {
            }

        }
    }


    private fun notifyMyAdapter() {
        // Notifies only when at least one user is present; runOnUiThread runs the call immediately
        // when already on the UI thread.
        if (listUsers.size > 0) {
            runOnUiThread {
                try {
                    usersAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Log.d(TAG, "onEventCrash: " + e.localizedMessage)
                }
            }

        }
    }


    private fun callPusherSubscribeAndBindOperation(channelName: String) {
        // If initPusher failed, pusher stays null and no subscription is made.
        if (pusher != null) {
            try {
                // The "private-" prefix marks a Pusher private channel, so subscribing triggers
                // the HttpAuthorizer request configured in initPusher.
                this.channel = pusher!!.subscribePrivate("private-$channelName", object: PrivateChannelEventListener{
                    override fun onEvent(event: PusherEvent?) {
                        if(event!=null){
                            Log.d(
                            TAG,
                            "onEvent User Id: " + event.userId
                        )
                        }
                    }

                    override fun onAuthenticationFailure(message: String?, e: Exception?) {
                        // Only a failure that carries an exception ends the room; one with a null
                        // exception is ignored.
                        if (e != null){
                            Log.d(TAG, "onAuthenticationFailure : " + e.localizedMessage)
                            errorAndFinishingHelper()
                        }
                    }

                    override fun onSubscriptionSucceeded(channelName: String?) {
                        Log.d(TAG, "onSubscriptionSucceeded 1: $channelName")
                        // A resubscription after a dropped connection keeps the first binding
                        // and timer.
                        if (isChannelBound) return
                        isChannelBound = true
                        checkForRoomUsersUsingServerAnInternetAlso()
                        bindToSpecificEvent()
                    }

                    override fun onError(message: String?, e: Exception?) {

                    }

                })
            } catch (e: Exception) {

            }
        }
    }


    private fun moveToPremiumActivity() {
        try {
            startActivity(Intent(this, AppSubscriptionsActivity::class.java))
            finish()
        } catch (e: Exception) {
        }
    }

    /**
     * Passes the current member list as the "Model" extra and hands the intent to the interstitial
     * helper, which is given the intent to open.
     */
    fun moveToLeaderBoardActivity() {
        try {
            val intent = Intent(this, AppLeaderboardActivity::class.java).apply {
                putExtra("Model", listUsers)
            }
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                this,
                AdManager.speedoInterstitialAd,
                intent
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the map screen with the current member list; this activity stays open underneath.
     */
    override fun moveToUsersMapActivity() {
        try {
            startActivity(Intent(this, AppRoomMapTrackingActivity::class.java).apply {
                putExtra("Model", listUsers)
            })
        } catch (e: Exception) {
        }
    }

    private fun showPopUpMenu() {
        val powerMenu = PowerMenu.Builder(this)
            .build()
        // The items are added in order, so Refresh is position 0 and Show on Map is position 1 for
        // the click listener.
        powerMenu.addItem(PowerMenuItem("Refresh", R.drawable.ic_refresh_new_icon, false))
        powerMenu.addItem(PowerMenuItem("Show on Map", R.drawable.ic_map_icon, false))
        powerMenu.setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
        powerMenu.setMenuRadius(10f)
        powerMenu.setMenuShadow(10f)
        powerMenu.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        powerMenu.setTextGravity(Gravity.CENTER)
        powerMenu.setTextSize(14)
        powerMenu.setIconSize(22)
        powerMenu.setSelectedTextColor(Color.WHITE)
        powerMenu.setMenuColor(Color.WHITE)
        powerMenu.setSelectedMenuColor(
            ContextCompat.getColor(
                this,
                R.color.colorMyPrimary,
            ),
        )
        powerMenu.showAsDropDown(findViewById<ImageView>(R.id.ivPopUp))

        // Clicks go to PowerMenuItemClickListener, which receives both this activity and the menu.
        powerMenu.setOnMenuItemClickListener(PowerMenuItemClickListener<PowerMenuItem>(this, powerMenu))
    }

    /**
     * From API 30, background location has to be requested on its own after foreground location is
     * held; this is that second stage, and its request code leads to startSharingService once
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Background is already granted.")
            startSharingService()
        } else {
            Log.d(TAG, " Android 11 Asking Background Location.")
            // A rationale dialog comes first; only "Allow" issues the system request with the
            // given code.
            val alertDialog = AlertDialog.Builder(
                this
            )
            alertDialog.setIcon(R.mipmap.app_icon)
            alertDialog.setTitle("Background Location Permission")
            alertDialog.setMessage("For using Sharing Speed Feature you have to grant Background Location Permission.")
            alertDialog.setPositiveButton(
                "Allow"
            ) { _, _ ->
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ), backgroundLocationRequestCode
                )
            }
            alertDialog.setNegativeButton("Cancel", DismissDialogListener).create().show()

        }
    }

    /**
     * First stage on API 30 and later: when fine and coarse location are both held, it moves
     * straight to the background stage with code 3, otherwise it requests them with code 2.
     */
    private fun checkAndroid11Permissions() {
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            Log.d(TAG, " Android 11 Foreground is already granted. Now asking Background Location.")
            checkBackgroundLocationPermissionAPI30(3)
        } else {
            Log.d(TAG, " Android 11 Asking Foreground Location.")
            // Do not have permissions, request them now
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                2
            )
        }
    }

    private fun removeUserUsingServer(model: UserInfo?) {
        model?.let {
            val email = model.userEmail
            appRetrofitHelper.removeUserFromRoom(email, object :UserRemovedCallback{
                override fun userRemovedFailed(error: String?) {
                    Log.d(TAG, "userRemovedFailed: " )
                }

                override fun userRemovedSuccess(model: ActionLogResponse?) {
                    Log.d(TAG, "userRemovedSuccess: "+model!!.actionDoneBy )
                }

            })
        }
    }

    fun disconnectPusherAndEvents() {
        try {
            channel!!.unbind(getString(R.string.event_name), object: SubscriptionEventListener {
                override fun onEvent(event: PusherEvent?) {
                    if (event != null) {
                        Log.d(TAG, "Event name: " + event.eventName)
                    }

                }

                override fun onError(message: String?, e: Exception?) {

                }
            })
            pusher!!.unsubscribe("private-$channelName")
            pusher!!.disconnect()

        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Marks that a prompt was answered so the next onResume does not restart the flow.
        permissionAnswered = true
        // Request codes: 1 is all three permissions below API 30, 2 is foreground on API 30+, and
        // 3 is background on API 30+.
        if (requestCode == 1) {
            Log.d(TAG, " Granted Below Android 11 All permissions.")
            // Only the first result is checked, which for code 1 is ACCESS_FINE_LOCATION.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSharingService()
            } else {
                Log.d(TAG, "Not Granted Below Android 11 All permissions.")
            }
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Granted Android 11 Foreground permissions.")
                // A foreground grant chains into the background stage instead of starting the
                // service.
                checkBackgroundLocationPermissionAPI30(3)
            } else {
                Log.d(TAG, "Not Granted Android 11 Foreground permissions.")
            }
        } else if (requestCode == 3) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Granted Android 11 Background permissions.")
                startSharingService()
            } else {
                Log.d(TAG, "Not Granted Android 11 Background permissions.")
            }
        }
    }

    /**
     * Below API 30, all three location permissions are requested together under code 1.
     */
    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            startSharingService()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ), 1
            )
        }
    }

    /**
     * Starts location sharing only with network access and the GPS provider enabled; otherwise it
     * shows a toast or the location-settings dialog and starts nothing.
     */
    private fun startSharingService() {
        if (AppHelper.isNetworkAvailable(this)) {
            val manager: LocationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationServicesChecker.showLocationAlertDialogToUser(this)
            } else {
                Intent(this, SharingService::class.java).also {
                    // From Android O, a service meant to run in the foreground has to be started
                    // with startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(it)
                    } else {
                        startService(it)
                    }
                }
                // Records that sharing was started; it is set once the start call has been made.
                savingHelper.sharingServiceStatus = true
            }
        } else {
            Toast.makeText(
                this, "You need an active internet connection to use this feature.", Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun checkForService() {
        // Chooses the single-request flow below API 30 and the two-stage flow from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(TAG, " Requesting Android 11 Permissions.")
        }
    }

    /**
     * Returns true when any running service reported by ActivityManager has the same class name as
     * the given class.
     */
    fun isGivenServiceRunning(service: Class<*>): Boolean {
        val manager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Since Android O, getRunningServices lists only the caller's own services, which is
        // enough to detect SharingService.
        for (runningService: ActivityManager.RunningServiceInfo in manager.getRunningServices(Int.MAX_VALUE)) {
            if (service.name == runningService.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * The server removal, keyed by the user's email, runs only after the admin confirms in the
     * dialog; a null model sends nothing.
     */
    override fun onUserRemoved(model: UserInfo?) {
        try {
            val dlg =
                AdminRemoveUserDialog(this, object:UserRemovalListener{
                    override fun onUserRemoved() {
                        removeUserUsingServer(model)
                    }

                })
            if (!isFinishing) dlg.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The permission flow runs again on each resume until the sharing service is running, for
     * example after the user comes back from settings. The room is created only on the first
     * resume of this instance.
     */
    override fun onResume() {
        // super.onResume runs first; the permission and room-creation logic follows.
        super.onResume()
        if (permissionAnswered) {
            // The answer goes on with the flow itself; asking again here would repeat a
            // refused prompt without end.
            permissionAnswered = false
        } else if (!isGivenServiceRunning(SharingService::class.java)) {
            try {
                checkForService()
            } catch (e: Exception) {
            }
        }
        // Creation is triggered here rather than in onCreate, after the permission flow has been
        // started.
        if (!isRoomCreated){
            performRoomCreationUsingServer()
            isRoomCreated = true
        }
    }

    /**
     * super.onBackPressed is not called; leaving goes only through the dialog, whose two choices
     * set shouldTerminateRoom before opening the leaderboard.
     */
    override fun onBackPressed() {
        try {
            val dialog = ExitSharingAdminDialog(
                this, object : RoomExitListener {
                    override fun onExitedWithTerminateRoom() {
                        shouldTerminateRoom = true
                        moveToLeaderBoardActivity()
                    }
                    override fun onExitedWithKeepRoom() {
                        shouldTerminateRoom = false
                        moveToLeaderBoardActivity()
                    }
                })
            // The exit dialog is only shown while the activity is not already finishing.
            if (!isFinishing) dialog.show()
        } catch (e: Exception) {
        }
    }
}
