/*
 * Shows a live board of the users sharing speed in a room the user was invited to, joined through
 * the server and kept current over a private Pusher channel. The flow runs from onCreate to the
 * join request, then Pusher connect and subscribe, and only on subscription to the event binding,
 * the start time and a one-second polling loop on a background HandlerThread. Each pushed event
 * replaces the shared listUsers list that the grid adapter draws, with the signed-in user moved to
 * the top. The polling loop ticks the duration label and checks the room status every seventh
 * tick. It ends the room on lost network, a stopped SharingService, the time limit or removal,
 * most often by going to the leaderboard. onResume and the permission callbacks make sure
 * SharingService runs, asking for location permissions by Android version first.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.DialogInterface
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
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.Channel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.util.HttpAuthorizer
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_services.SharingService

import app.ads.AdManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import app.dialogs.ExitSharingDialog
import app.dialogs.JoiningRoomDialog
import app.dialogs.RoomEndedDialog
import app.dialogs.UserRemovedDialog
import app.callback.RoomRemovedListener
import app.callback.UserExitListener
import app.model.roomstatus.RoomStatusResponse
import app.model.channel.ChannelInfoResponse
import app.model.leaveroom.LeaveRoomResponse
import app.history.model.UserInfo
import app.room.api.RoomApiHelper
import app.room.callbacks.RoomJoinCallback
import app.room.callbacks.UserInRoomBothCallback
import app.room.callbacks.UserLeaveCallback
import app.ui.adapter.InvitedUserRoomAdapter
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ServerPrefsHelper

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tuyenmonkey.mkloader.MKLoader

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONObject

class AppSpeedRoomInvitedServerActivity : AppCompatActivity() {
    private val TAG = "RoomLoggerI:"
    /**
     * Delay in milliseconds between polling ticks after the first one; with the seven-tick cycle
     * in RoomPollingTask, the status API is called about every 7 seconds.
     */
    private val REFRESH_TIME: Long = 1000

    /**
     * Handler on handlerThread's looper; every polling tick runs on it, and removing its callbacks
     * and messages stops the loop.
     */
    var taskingHandler: Handler? = null
    /**
     * Background thread that owns the polling loop; it is quit in onDestroy, when the time limit
     * is reached and when the status check fails.
     */
    var handlerThread: HandlerThread? = null
    /**
     * Counts polling ticks from 0 to 6; the status API is called only on ticks where it is 0.
     */
    var handlerCount = 0
    private var pusher: Pusher? = null
    private var channel: Channel? = null
    /**
     * Room channel name from the join response; the Pusher channel is this name with the
     * "private-" prefix, which the unsubscribe call builds again.
     */
    var channelName: String? = null
    lateinit var loadingDialog: JoiningRoomDialog
    /**
     * Set after the first failed join so that the leave-and-retry path runs once; a second failure
     * ends in an error instead.
     */
    var roomJoinTry = false
    /**
     * Set in onRequestPermissionsResult so that the next onResume skips one service check.
     */
    private var permissionAnswered = false

    /**
     * Room id from the "Model" intent extra; the join and status calls need it non-null.
     */
    private var roomIdReceived: String? = null


    /**
     * Draws listUsers, which is handed to it as the same list instance, so edits to listUsers
     * followed by a notify refresh the grid.
     */
    lateinit var usersAdapter: InvitedUserRoomAdapter
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    private lateinit var purchaseHelper : BillingPreferences
    private lateinit var savingHelper: SavingHelper

    /**
     * Millis at which the first subscription succeeded; 0 means not started, which
     * onSubscriptionSucceeded uses as its guard, and reaching the time limit sets it back to 0.
     */
    private var roomStartTime: Long = 0
    var usersCount = 0
    /**
     * Changed only on the UI thread from channel events; it is also sent to the map and
     * leaderboard screens.
     */
    private var listUsers = ArrayList<UserInfo>()

    // The views of activity_app_speed_room_invited, looked up by id.
    val ivBack: ImageView get() = findViewById(R.id.ivBack)
    val ivPopUp: ImageView get() = findViewById(R.id.ivPopUp)
    val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    val tvDuration: TextView get() = findViewById(R.id.tvDuration)
    val loaderRefresh: MKLoader get() = findViewById(R.id.loaderRefresh)

    /**
     * roomIdReceived is read from the intent inside initViews, so initViews must run before the
     * null check; without an id no join is tried and the list stays empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_speed_room_invited)

        // Created before anything else because the Pusher authorizer and the current-user match
        // read the token from it.
        serverPrefsHelper = ServerPrefsHelper(this)
        Log.d(TAG, "User token: [redacted]")

        initViews()

        if (roomIdReceived != null) {
            Log.d(TAG, "RoomId: $roomIdReceived")
            joinInvitedRoomUsingServer()
        }
    }

    /**
     * Sets up the helpers, click listeners, polling thread and grid; the thread is started here,
     * but nothing is posted to it until the channel subscription succeeds.
     */
    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        purchaseHelper = BillingPreferences(this)

        ivBack.setOnClickListener {
            onBackPressed()
        }

        ivPopUp.setOnClickListener{
            showPopUpMenu()
        }

        roomIdReceived = intent.getStringExtra("Model")

        handlerThread = HandlerThread("HandlerThread")

        savingHelper = SavingHelper(this)

        // The thread has to be started before its looper is read, because getLooper returns null
        // for a thread that is not alive.
        handlerThread?.start()
        handlerThread?.let {
            taskingHandler = Handler(it.looper)
        }

        loadingDialog = JoiningRoomDialog(this)


        usersAdapter = InvitedUserRoomAdapter(this, listUsers)

        // Two spans, but FullWidthSpanSizeLookup gives every item both, so the grid shows one card
        // per row.
        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = FullWidthSpanSizeLookup()
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = usersAdapter


    }

    //Functions

    class FullWidthSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        /**
         * Every position takes both of the two spans set in initViews.
         */
        override fun getSpanSize(position: Int): Int {
            return 2
        }

    }

    private fun showPopUpMenu() {
        val powerMenu = PowerMenu.Builder(this).build()
        // MenuItemClickListener maps position 0 to refresh and 1 to the map, so the order of these
        // addItem calls must match it.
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
        powerMenu.setSelectedMenuColor(ContextCompat.getColor(this, R.color.colorBlue))
        powerMenu.showAsDropDown(ivPopUp)
        powerMenu.setOnMenuItemClickListener(MenuItemClickListener<PowerMenuItem>(this, powerMenu))
    }

    /**
     * Shows the joining dialog and asks the server to join roomIdReceived; RoomJoinListener drives
     * every step after that. It is also called again after leaving a previous room.
     */
    private fun joinInvitedRoomUsingServer() {
        Log.d(TAG, "joinInvitedRoomUsingServer: ")
        // A failure to show the dialog is ignored, so the join request is still sent.
        try {
            loadingDialog.show()
        } catch (e: Exception) {
        }
        appRetrofitHelper.joinSpecificRoom(roomIdReceived!!, RoomJoinListener(this))
    }

    /**
     * Retry path of the join: it leaves whatever room the server holds the user in and joins again
     * on success; a failed leave ends with the error toast and the leaderboard.
     */
    fun removeUserFromPreviousRoom() {
        appRetrofitHelper.userLeaveCurrentRoom(object : UserLeaveCallback {
            override fun userLeaveSuccess(model: LeaveRoomResponse?) {
                Log.d(TAG, "userLeaveSuccess: Removed ${model!!.success}")
                joinInvitedRoomUsingServer()
            }

            override fun userLeaveFailed(message: String?) {
                Log.d(TAG, "userLeaveFailed: :$message")
                errorAndFinishingHelper()
            }

        })
    }

    /**
     * Builds a Pusher client against the stored host on port 6001 with TLS, whose HttpAuthorizer
     * sends the sign-up token as the Authorization header to the serverAuth endpoint when a
     * private channel is joined. A failure is only printed and leaves pusher null; then the !! in
     * the subscribe call throws, and its catch sends the user away.
     */
    fun initPusher() {
        try {
            val authHeader: HashMap<String, String> = HashMap<String, String>()
            authHeader["Authorization"] = serverPrefsHelper.signUpToken

            val httpAuthorizer = HttpAuthorizer(serverPrefsHelper.serverAuth)
            httpAuthorizer.setHeaders(authHeader)

            val options = PusherOptions()
            options.setCluster(getString(R.string.pusher_cluster))
            options.setEncrypted(true)
            options.setUseTLS(true)
            options.setWsPort(6001)
            options.setWssPort(6001)
            options.setHost(serverPrefsHelper.serverHost)
            options.setAuthorizer(httpAuthorizer)


            pusher = Pusher(getString(R.string.pusher_key), options)
            pusher!!.connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Subscribes to the room channel; every further setup step waits for onSubscriptionSucceeded.
     */
    fun callPusherSubscribeAndBindOperation(channelName: String) {
        try {
            // Private channels need the "private-" prefix, and their subscription goes through the
            // authorizer set in initPusher.
            channel = pusher!!.subscribePrivate(
                "private-" + channelName,
                object : PrivateChannelEventListener {
                    // Channel-level events are only logged; user lists arrive through the event
                    // bound in bindToSpecificEvent.
                    override fun onEvent(event: PusherEvent?) {
                        if (event != null) {
                            Log.d(
                                TAG,
                                "onEvent User Id: ${event.getProperty("user_id") as String?}"
                            )
                        }

                    }

                    override fun onSubscriptionSucceeded(channelName: String?) {
                        Log.d(TAG, "onSubscriptionSucceeded: $channelName")
                        // A resubscription after a dropped connection keeps the first binding,
                        // start time and polling.
                        if (roomStartTime != 0L) return
                        // Binding needs channel.isSubscribed to be true, which holds here, so it
                        // has to wait for this callback instead of following subscribePrivate
                        // directly.
                        bindToSpecificEvent()
                        // Set before polling starts because the first tick, 500 ms later, reads it
                        // to work out the duration.
                        roomStartTime = System.currentTimeMillis()
                        callForRepetitiveHandlerServer()
                    }

                    // A rejected private-channel authentication ends the join with the error toast
                    // and the leaderboard.
                    override fun onAuthenticationFailure(message: String?, e: Exception?) {
                        if (e != null) {
                            Log.d(TAG, "onAuthenticationFailure : ${e.localizedMessage}")
                        }
                        errorAndFinishingHelper()
                    }
                }
            )
        } catch (e: Exception) {
            errorAndFinishingHelper()
        }
    }
    /**
     * Binds only when the channel is subscribed; otherwise it just logs, and no user list arrives.
     */
    private fun bindToSpecificEvent() {
        if (channel != null && channel!!.isSubscribed) {
                Log.d(TAG, " Chanel is subscribed :" + channel!!.name)
                channel!!.bind(getString(R.string.event_name),
                    object : PrivateChannelEventListener {
                        override fun onSubscriptionSucceeded(channelName: String?) {
                            Log.d(TAG, "onSubscriptionSucceeded: $channelName")
                        }

                        override fun onEvent(event: PusherEvent?) {

                            // The first event ends the joining state; later events find the dialog
                            // already hidden.
                            if (loadingDialog.isShowing) {
                                loadingDialog.dismissDialog()
                            }

                            try {
                                if (event != null) {
                                    // Expects a JSON object whose "text" array holds one object
                                    // per user; data that is not such an object, or a missing
                                    // "text" array, drops the whole event in the outer catch.
                                    if (event.data != null && event.data!!.isNotEmpty()) {
                                        val jsonObject = JSONObject(event.data!!)
                                        val jsonArray = jsonObject.getJSONArray("text")

                                        val arrayCount = jsonArray.length()
                                        val tempList = ArrayList<UserInfo>()
                                        // Each entry is parsed on its own, so an entry with a
                                        // missing or mistyped field is skipped and the rest are
                                        // kept; for example, three entries where the second lacks
                                        // userSpeed give a list of two.
                                        for (i in 0 until arrayCount) {
                                            try {
                                                val jsonObjectArray = jsonArray.getJSONObject(i)

                                                val model = UserInfo()
                                                // userId takes the api_token value, which
                                                // moveCurrentUserToFirst compares with the local
                                                // sign-up token.
                                                model.userId = jsonObjectArray.getString("api_token")
                                                model.userName = jsonObjectArray.getString("userName")
                                                model.userEmail = jsonObjectArray.getString("userEmail")
                                                model.isUserOnline = jsonObjectArray.getBoolean("userOnline")
                                                model.userLatitude = jsonObjectArray.getDouble("userLatitude")
                                                model.userLongitude =
                                                    jsonObjectArray.getDouble("userLongitude")
                                                model.userSpeed = jsonObjectArray.getInt("userSpeed")
                                                model.speedUnit = jsonObjectArray.getString("speedUnit")
                                                model.userMax = jsonObjectArray.getInt("userMax")
                                                model.userAvg = jsonObjectArray.getInt("userAvg")
                                                model.userTime = jsonObjectArray.getString("userTime")
                                                model.userDistance =
                                                    jsonObjectArray.getString("userDistance")
                                                tempList.add(model)
                                            } catch (e: Exception) {
                                            }
                                        }

                                        // The list is swapped in one UI-thread step (clear, add,
                                        // reorder, notify), so the adapter never binds a
                                        // half-filled list.
                                        runOnUiThread {
                                            listUsers.clear()
                                            listUsers.addAll(tempList)
                                            moveCurrentUserToFirst()
                                            notifyMyAdapter()
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "Event is null:")
                                }


                            } catch (ex: Exception) {
                            }
                        }

                        override fun onError(message: String?, e: Exception?) {
                        }

                        override fun onAuthenticationFailure(message: String?, e: Exception?) {
                            Log.d(TAG, "onAuthenticationFailure : ${message.toString()}")
                            errorAndFinishingHelper()
                        }
                    })
        } else {
            Log.d(TAG, " Chanel not subscribed")
        }
    }

    /**
     * Skips the notify when the list is empty, so an event with no valid entries leaves the
     * earlier cards on screen.
     */
    private fun notifyMyAdapter() {
        runOnUiThread {
            if (listUsers.size > 0) {
                try {
                    usersAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Log.d(TAG, "onEventCrash: ${e.localizedMessage}")
                }
            }
        }
    }

    /**
     * Finds the entry whose userId equals the sign-up token, taking the last one if several match,
     * and moves it to index 0; for example, [A, Me, B] becomes [Me, A, B]. With no match the order
     * stays as received.
     */
    private fun moveCurrentUserToFirst(){
       try {
        var currentUser: UserInfo? = null
        for (user in listUsers) {
            if (user.userId == serverPrefsHelper.signUpToken) {
                currentUser = user
            }

        }
           currentUser?.let {
        listUsers.remove(currentUser)
        Log.d(TAG, "Sorting: " + currentUser.userName)
        listUsers.add(0, currentUser)

        }
        }catch (e:Exception){}
    }
    /**
     * Starts the loop with a first tick after 500 ms; each tick then reposts itself every
     * REFRESH_TIME.
     */
    private fun callForRepetitiveHandlerServer() {

        taskingHandler?.let {
            try {
                it.postDelayed(
                    RoomPollingTask(this), 500
                )
            } catch (e: Exception) {
            }
        }
    }
    /**
     * One polling tick on the handler thread. Network and SharingService are checked first, and if
     * either is missing the room ends without a repost. Otherwise the tick updates the timer on
     * the UI thread, calls the status API when handlerCount is 0, and steps the count through
     * 0..6. With 1000 ms ticks the API therefore runs at about 0.5 s, 7.5 s and 14.5 s after
     * subscription.
     */
    private class RoomPollingTask(val activity: AppSpeedRoomInvitedServerActivity) : Runnable {
        override fun run() {
            try {

                if (!AppHelper.isNetworkAvailable(activity) || !activity.isGivenServiceRunning(
                        SharingService::class.java
                    )
                ) {
                    // UI work is handed to the main thread because this runs on the handler
                    // thread; returning before postDelayed is what stops the loop here.
                    activity.runOnUiThread(RoomDestroyedToastTask(this))
                    return
                }

                activity.runOnUiThread(RoomDurationTickTask(this))
                Log.d("HandlerCount:", "HandlerCount Api: ${activity.handlerCount}")
                if (activity.handlerCount == 0) {
                    Log.d("HandlerCount:", "Hitting Api: ${activity.handlerCount}")
                    activity.checkRoomAndUserSameApi()
                }
                activity.handlerCount++
                if (activity.handlerCount == 7) {
                    activity.handlerCount = 0
                }

                // Reposting is the last step, so an exception thrown earlier in the tick is caught
                // before it and no further tick is scheduled.
                activity.taskingHandler!!.postDelayed(this, activity.REFRESH_TIME)
            } catch (e: Exception) {
            }
        }

        /**
         * Runs on the UI thread: it clears the joining dialog, tells the user the room is gone and
         * leaves for the leaderboard.
         */
        private class RoomDestroyedToastTask(private val task: RoomPollingTask) : Runnable {
            override fun run() {
                if (task.activity.loadingDialog.isShowing) {
                    task.activity.loadingDialog.dismissDialog()
                }

                Toast.makeText(
                    task.activity,
                    "Room is Destroyed.\n" +
                            "Check your internet connection or Enable sharing service.",
                    Toast.LENGTH_SHORT
                ).show()
                task.activity.moveToLeaderBoardActivity()
            }
        }

        /**
         * Moves checkForDuration onto the UI thread because it writes tvDuration.
         */
        private class RoomDurationTickTask(private val task: RoomPollingTask) : Runnable {
            override fun run() {
                task.activity.checkForDuration()
            }
        }
    }

    /**
     * Unsubscribes from "private-" plus channelName and disconnects the client; it is called from
     * onDestroy. If channel or pusher is null, the !! throws and the catch ends the method.
     */
    private fun disconnectPusherAndEvents() {
        try {
            channel!!.unbind(
                getString(R.string.event_name),
                object : SubscriptionEventListener {
                    override fun onEvent(event: PusherEvent?) {
                        if (event != null) {
                            Log.d(
                                TAG,
                                "Event name: ${event.getProperty("event") as String?}"
                            )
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

    /**
     * Formats the time elapsed since roomStartTime and ends the room at the limit. For example,
     * 3,725,000 ms gives hours 1, minutes 2 and seconds 5, shown as "01 : 02 : 05"; hours are not
     * wrapped, so 100 hours show as "100".
     */
    fun checkForDuration() {
        val currentTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTime - roomStartTime
        // elapsed time is read directly from the millis so the time zone offset does not shift it
        val seconds = ((calendar.timeInMillis / 1000) % 60).toInt()
        val minutes = ((calendar.timeInMillis / (1000 * 60)) % 60).toInt()
        val hours = calendar.timeInMillis / (1000 * 60 * 60)


        var secondsS = seconds.toString()
        var minutesS = minutes.toString()
        var hoursS = hours.toString()

        if (seconds < 10) {
            secondsS = "0$seconds"
        }

        if (minutes < 10) {
            minutesS = "0$minutes"
        }

        if (hours < 10) {
            hoursS = "0$hours"
        }

        val timerFormat = "$hoursS : $minutesS : $secondsS"

        Log.d("TimeLogger: ", timerFormat)

        tvDuration.text = timerFormat


        // Subscribers get AppHelper.PAID_ROOM_TIME and everyone else gets TRIAL_ROOM_TIME; the
        // minutes value above is compared with it.
        val maxTime: Int = if (purchaseHelper.isAnyPackageSubscribed()){
            AppHelper.PAID_ROOM_TIME
        }else{
            AppHelper.TRIAL_ROOM_TIME
        }
        // Checked on every tick, so the room ends on the first tick at which the minutes reach the
        // limit.
        if (minutes >= maxTime) {


            // Stops the loop so that the dialog is not raised again on the next tick, and clears
            // the start time.
            try {
                handlerThread?.quitSafely()
                taskingHandler!!.removeCallbacksAndMessages(null)
                roomStartTime = 0
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
            } catch (e: Exception) {
            }


            try {
                // Closing the ended-room dialog sends subscribers to the leaderboard and everyone
                // else to the subscription screen.
                val customDialog = RoomEndedDialog(this, object : RoomRemovedListener {
                    override fun onRoomRemoved() {
                        if (purchaseHelper.isAnyPackageSubscribed()){
                            moveToLeaderBoardActivity()
                        }else{
                            moveToPremiumActivity()
                        }

                    }

                })
                // isFinishing keeps a dialog from being shown on an activity that is already
                // closing.
                if (!isFinishing) {
                    customDialog.show()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun moveToPremiumActivity() {
        try {
            startActivity(Intent(this, AppSubscriptionsActivity::class.java))
            finish() //Will finish this activity
        } catch (ex: Exception) {
        }
    }


    /**
     * Asks the server whether both the room and this user still exist, and RoomStatusListener acts
     * on the answer. When no id was given, the !! on roomIdReceived throws inside the try and the
     * method just returns.
     */
    fun checkRoomAndUserSameApi() {
        try {
            appRetrofitHelper.checkRoomAndUserApi(
                roomIdReceived!!,
                RoomStatusListener(
                    this
                )
            )
        } catch (e: Exception) {
            return
        }
    }
    /**
     * Keeps the room open only when the server reports both isRoom and isUser. Any other answer,
     * or a failed call, stops polling and shows UserRemovedDialog, whose close leads to the
     * leaderboard.
     */
    private class RoomStatusListener(private val activity: AppSpeedRoomInvitedServerActivity) :
        UserInRoomBothCallback {
        override fun userInBothSuccess(model: RoomStatusResponse?) {
            Log.d(activity.TAG, "userInBothSuccess: ")
            if (model!!.isRoom && model.isUser) {
                Log.d(activity.TAG, "userInBothSuccess: Yes")
            } else {
                Log.d(activity.TAG, "userInBothSuccess: Not")
                try {
                    // quitSafely lets messages that are already due finish, and removing callbacks
                    // drops the ticks still waiting.
                    activity.handlerThread?.quitSafely()
                    activity.taskingHandler!!.removeCallbacksAndMessages(null)
                    if (activity.loadingDialog.isShowing) {
                        activity.loadingDialog.dismissDialog()
                    }
                } catch (e: Exception) {
                }




                try {
                    val customDialog =
                        UserRemovedDialog(activity, RoomRemovedFromUserDialogListener(this))
                    if (!activity.isFinishing) {
                        customDialog.show()
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * A failed status call is handled the same way as a removal.
         */
        override fun userInBothFailed(message: String?) {
            Log.d(activity.TAG, "userInBothFailed: $message")
            try {
                activity.handlerThread?.quitSafely()
                activity.taskingHandler!!.removeCallbacksAndMessages(null)
                if (activity.loadingDialog.isShowing) {
                    activity.loadingDialog.dismissDialog()
                }
            } catch (e: Exception) {
            }


            try {
                val customDialog =
                    UserRemovedDialog(activity, RoomRemovedFromDialogListener(this))
                if (!activity.isFinishing) {
                    customDialog.show()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Both dialog listeners lead to the leaderboard; this one serves the failed call, and the
         * one below serves a "not in room" answer.
         */
        private class RoomRemovedFromDialogListener(private val statusListener: RoomStatusListener) :
            RoomRemovedListener {
            override fun onRoomRemoved() {
                statusListener.activity.moveToLeaderBoardActivity()
            }

        }
        private class RoomRemovedFromUserDialogListener(private val statusListener: RoomStatusListener) :
            RoomRemovedListener {
            override fun onRoomRemoved() {
                statusListener.activity.moveToLeaderBoardActivity()
            }
        }

    }

    private class MenuItemClickListener<T>(
        private val activity: AppSpeedRoomInvitedServerActivity,
        private var powerMenu: PowerMenu
    ) : OnMenuItemClickListener<PowerMenuItem> {

        override fun onItemClick(position: Int, item: PowerMenuItem?) {
            // Refresh fetches nothing: it shows the loader for 1.5 s, drops the recycled views and
            // binds the current listUsers again.
            if (position == 0) {


                activity.loaderRefresh.visibility = View.VISIBLE

                // Handler() binds to the calling thread's looper, which is the main thread for a
                // menu click, so hiding the loader runs on the UI thread.
                Handler().postDelayed({
                    activity.loaderRefresh.visibility = View.GONE
                }, 1500)
                activity.recyclerView.recycledViewPool.clear()
                activity.usersAdapter.notifyDataSetChanged()

                powerMenu.dismiss()
            } else if (position == 1) {
                activity.moveToUsersMapActivity()
                powerMenu.dismiss()
            }
        }


    }

    /**
     * Passes the current listUsers as the "Model" extra; as an ArrayList it goes in as a
     * Serializable, so its UserInfo elements are serialized with it.
     */
    fun moveToUsersMapActivity() {
        try {
            val intent = Intent(this, AppRoomMapTrackingActivity::class.java)
            intent.putExtra("Model", listUsers)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * Hands the intent to SpeedometerInterstitialAds.showSpeedometerFinishingAd instead of
     * starting it here; most exit paths of this screen go through this method.
     */
    fun moveToLeaderBoardActivity() {
        try {
            val intent = Intent(this, AppLeaderboardActivity::class.java)
            intent.putExtra("Model", listUsers)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(this, AdManager.speedoInterstitialAd, intent)
        } catch (e: Exception) {
        }
    }
    /**
     * Outcome of the join request. Success with a body wires up Pusher; a null body or a failure
     * leads to one leave-and-retry through removeUserFromPreviousRoom, and a second failure ends
     * the attempt.
     */
    private class RoomJoinListener(private val activity: AppSpeedRoomInvitedServerActivity) :
        RoomJoinCallback {
        override fun onRoomJoinSuccess(model: ChannelInfoResponse?) {
            if (model != null) {
                Log.d(activity.TAG, "onRoomJoinSuccess: ${model.success}")

                activity.usersCount = model.total

                activity.channelName = model.channelName
                activity.initPusher()
                // initPusher must run first because the subscribe call uses pusher.
                activity.callPusherSubscribeAndBindOperation(activity.channelName!!)

            } else {
                Log.d(activity.TAG, "onRoomJoinFailed: Unsuccess")
                // For example, on a first null body roomJoinTry is false, so the user leaves and
                // rejoins; if that rejoin also returns null, a toast shows and AppSharingActivity
                // opens.
                if (!activity.roomJoinTry) {
                    activity.removeUserFromPreviousRoom()
                    activity.roomJoinTry = true
                } else {
                    try {
                        activity.runOnUiThread(JoinFailedToastTask(this))
                        val intent =
                            Intent(activity, AppSharingActivity::class.java)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        override fun onRoomJoinFailed(message: String?) {
            Log.d(activity.TAG, "onRoomJoinFailed: $message")
            if (!activity.roomJoinTry) {
                activity.removeUserFromPreviousRoom()
                activity.roomJoinTry = true
            } else {
                activity.errorAndFinishingHelper()
            }
            // Dismissed right away in both cases; when the leave succeeds, the rejoin shows the
            // dialog again.
            activity.loadingDialog.dismissDialog()
        }

        private class JoinFailedToastTask(private val listener: RoomJoinListener) : Runnable {
            override fun run() {
                if (listener.activity.loadingDialog.isShowing) {
                    listener.activity.loadingDialog.dismissDialog()
                }
                Toast.makeText(
                    listener.activity,
                    "Cannot Join room.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    /**
     * Shared failure exit: the toast and the dialog dismissal are posted to the UI thread so this
     * can be called from network and channel callbacks, while the move to the leaderboard is
     * called from the current thread.
     */
    fun  errorAndFinishingHelper(){
        try {
            runOnUiThread {
                if (loadingDialog.isShowing){
                    loadingDialog.dismissDialog()
                }
                Toast.makeText(
                    this,
                    "Cannot Join room.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            moveToLeaderBoardActivity()
        }catch (e:Exception){}
    }

    /**
     * Back does not leave directly: it asks through ExitSharingDialog and goes to the leaderboard
     * only on confirmation.
     */
    override fun onBackPressed() {
        try {
            val exitDialog = ExitSharingDialog(this, object : UserExitListener {
                override fun onUserExited() {
                    moveToLeaderBoardActivity()
                }
            })
            if (!isFinishing) {
                exitDialog.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Teardown order: polling stops first so that no tick runs during teardown, then the dialog is
     * dismissed, the server is told that the user left, and the Pusher connection is dropped.
     * super.onDestroy runs whatever happens above.
     */
    override fun onDestroy() {
        try {
            handlerThread?.quitSafely()
            try {
                taskingHandler!!.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
                // Crash release handler
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismissDialog()
            }
            removeCurrentUserFromRoomServer()
            disconnectPusherAndEvents()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Checks the service each time the screen returns, because polling ends the room when
     * SharingService is not running.
     */
    override fun onResume() {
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
    }

    /**
     * Matches by fully qualified class name against the services the ActivityManager reports as
     * running.
     */
    fun isGivenServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (serviceStatus in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == serviceStatus.service.className) {
                // Service of the target class is running
                return true
            }
        }
        return false
    }

    /**
     * Leave request sent from onDestroy; the result is only logged because the screen is already
     * closing.
     */
    private fun removeCurrentUserFromRoomServer() {
        appRetrofitHelper.userLeaveCurrentRoom(object : UserLeaveCallback {
            override fun userLeaveSuccess(model: LeaveRoomResponse?) {
                Log.d(TAG, "userLeaveSuccess: ${model!!.type}")
            }

            override fun userLeaveFailed(message: String?) {
                Log.d(TAG, "userLeaveFailed: $message")
            }

        })
    }

    // Checking Sharing Service Work


    private fun checkForService() {

        // Below Android 11, all three location permissions are requested together (code 1); from
        // Android 11 on, foreground comes first (code 2) and background is requested on its own
        // (code 3).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Android 10 or below Permissions
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            //Android 11 Permissions
            Log.d(TAG, " Requesting Android 11 Permissions.")

            checkAndroid11Permissions()

        }
    }

    /**
     * With both fine and coarse location granted it moves straight to the background step;
     * otherwise it asks for them under code 2, whose result comes back in
     * onRequestPermissionsResult.
     */
    private fun checkAndroid11Permissions() {
        // Android 11 Special Foreground and Background Location Permission
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Foreground is already granted. Now asking Background Location.")
            //Now asking Background Permission

            checkBackgroundLocationPermissionAPI30(3);

            //If above is not true then requesting for foreground
        } else {

            Log.d(TAG, " Android 11 Asking Foreground Location.")
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 2
            );

        }
    }

    /**
     * Starts the service if background location is already held. Otherwise it explains the need
     * first and requests the permission with the given code only when the user taps Allow; Cancel
     * just closes the dialog and leaves the service off.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Background is already granted.");

            //now everything is Granted So Starting Service
            startSharingService();

            // If above is not granted the requesting for Background Permission
        } else {
            Log.d(TAG, " Android 11 Asking Background Location.")

            AlertDialog.Builder(this)
                .setIcon(R.mipmap.app_icon)
                .setTitle("Background Location Permission")
                .setMessage("For using Sharing Speed Feature you have to grant Background Location Permission.")
                .setPositiveButton("Allow") { dialog, which ->
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        backgroundLocationRequestCode
                    )
                }
                .setNegativeButton("Cancel", DismissDialogClickListener)
                .create()
                .show()


        }
    }

    /**
     * Pre-Android-11 path: either all three location permissions are held, or they are requested
     * under code 1.
     */
    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startSharingService()
        } else {
            // Request for Permission
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ), 1
            )
        }
    }


    /**
     * Routes by request code: 1 starts the service, 2 moves on to the background step and 3 starts
     * the service. Each code decides on grantResults[0] only, the first permission in its request,
     * and an empty array, as from a cancelled request, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Marks that a permission answer arrived, so the onResume that follows the system dialog
        // does not start another request.
        permissionAnswered = true


        if (requestCode == 1) { // Below Android 11
            Log.d(TAG, " Granted Below Android 11 All permissions.")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startSharingService()

            } else {

                Log.d(TAG, "Not Granted Below Android 11 All permissions.")

            }
        }
        //android 11 foreground permission
        else if (requestCode == 2) {


            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Granted Android 11 Foreground permissions.")

                checkBackgroundLocationPermissionAPI30(3)


            } else {

                Log.d(TAG, "Not Granted Android 11 Foreground permissions.")

            }
            //android 11 Background permission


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
     * Needs network and an enabled GPS provider; without GPS it shows the location prompt instead
     * and the service is not started. It uses startForegroundService on Android 8 and up and
     * records the started state in savingHelper.
     */
    private fun startSharingService() {
        if (AppHelper.isNetworkAvailable(this)) {
            val locationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
            val providerEnabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (!providerEnabled) {
                LocationServicesChecker.showLocationAlertDialogToUser(this)
            } else {
                val serviceIntent = Intent(this, SharingService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
                savingHelper.sharingServiceStatus = true
            }
        } else {
            Toast.makeText(
                this,
                "You need an active internet connection to use this feature.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shared Cancel handler that only closes the dialog.
     */
    object DismissDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

            dialog!!.dismiss()

        }
    }


}
