/*
 * Runs a speed-sharing room owned by the signed-in user, backed by Firebase Realtime Database.
 * onCreate writes the owner's entry into the room, and once that write succeeds a background
 * HandlerThread polls the room every REFRESH_TIME ms through RoomPollingTask. Each pass reads the
 * room's entries into listRoomUsers and looks up each entry's profile under Users, adding it to
 * listUsers. RefreshUsersTask then reorders and redraws that list on the UI thread and updates the
 * elapsed time. Separately, onResume runs a location-permission flow that ends by starting
 * SharingService. Leaving the screen, the ten-minute limit or an admin removal deletes the whole
 * room or single entries.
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

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_services.SharingService

import app.ui.adapter.UserRoomAdapter
import app.ads.AdManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import app.room.api.RoomApiHelper
import app.history.model.UserInfo
import com.fenteno.digital.hud.gps.app.app_models.RoomModel
import app.callback.RoomExitListener
import app.callback.RoomRemovedListener
import app.callback.UserRemovalListener
import app.callback.UserRemovedListener
import app.dialogs.AdminRemoveUserDialog
import app.dialogs.CreatingRoomDialog
import app.dialogs.ExitSharingAdminDialog
import app.dialogs.RoomEndedDialog
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import app.util.ServerPrefsHelper

import java.util.Calendar

class AppSpeedRoomActivity : RoomActivity(), UserRemovedListener {
    /**
     * Points at the Rooms node. This owner's room lives at Rooms/<userLoginId>, and each member is
     * a child keyed "A" followed by that member's userId. The owner writes its own entry in
     * performRoomCreation.
     */
    private var databaseReferenceRoom: DatabaseReference? = null
    override lateinit var usersAdapter: UserRoomAdapter
    /**
     * Points at the Users node. addListenersForRoomUsers reads one member profile from
     * Users/<userId> for each room entry.
     */
    private var databaseReferenceUsers: DatabaseReference? = null
    override lateinit var savingHelper: SavingHelper
    val TAG = "RoomLogger:"
    /**
     * Delay in milliseconds between polling passes. RoomPollingTask reposts itself with it after
     * each pass.
     */
    val REFRESH_TIME = 1500L
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    private lateinit var purchaseHelper: BillingPreferences
    /**
     * Room entries from the most recent read of the room node. roomListener rebuilds this list on
     * each read.
     */
    private var listRoomUsers = arrayListOf<RoomModel>()
    /**
     * Adapter data. initViews hands this same list object to UserRoomAdapter, so the grid only
     * shows changes after notifyDataSetChanged. The list is also passed as the "Model" extra to
     * the map and leaderboard screens.
     */
    private var listUsers = arrayListOf<UserInfo>()
    /**
     * Counts the polling passes, so a profile reply from an earlier pass is not added after a
     * newer pass has cleared listUsers.
     */
    private var usersPass = 0
    /**
     * Set by every permission result. onResume reads it once and resets it, so that a resume
     * caused by the system prompt does not ask again.
     */
    private var permissionAnswered = false
    private var handlerThread: HandlerThread? = null
    /**
     * Runs on handlerThread's looper, so polling passes stay off the UI thread. RoomPollingTask
     * reaches it to post its next pass. Removing its callbacks stops the loop.
     */
    internal var taskingHandler: Handler? = null
    /**
     * Wall-clock time at which the room write succeeded. checkForDuration measures the elapsed
     * time from this value. It is reset to 0 when polling stops.
     */
    private var roomStartTime: Long = 0

    private lateinit var loadingDialog: CreatingRoomDialog


    /**
     * Attached as a single-value listener on each polling pass rather than kept live, so data only
     * refreshes as often as the loop runs.
     */
    private val roomListener = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            Log.d(TAG, " readUsersFromRoom: ${error.message}")
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            try {
                // Clearing first makes the list mirror exactly the snapshot's children. Entries
                // removed from the room therefore disappear on the next pass.
                listRoomUsers.clear()
                usersCount = snapshot.childrenCount.toInt()
                Log.d(TAG, " onDataChange: $usersCount")
                snapshot.children.forEach {
                    // A child that cannot be converted throws here. The catch below then drops the
                    // remaining children and skips the profile lookups for this pass.
                    val roomModel = it.getValue(RoomModel::class.java) as RoomModel
                    listRoomUsers.add(roomModel)
                }
                // Profile lookups start only after the whole entry list is built, so every entry
                // gets one lookup per pass.
                addListenersForRoomUsers()
            } catch (e: Exception) {
            }

        }
    }

    private lateinit var appRetrofitHelper: RoomApiHelper

    /**
     * Looks up each room entry's profile under Users/<userId>. Each lookup is asynchronous, so
     * listUsers is empty right after the clear and fills up as replies arrive. A refresh can
     * therefore show a partial list; replies that belong to an earlier pass are dropped.
     */
    private fun addListenersForRoomUsers() {
        listUsers.clear()
        val pass = ++usersPass
        listRoomUsers.forEach { roomModel ->
            val userId = roomModel.userId
            // The !! relies on initViews having set the reference before polling starts.
            databaseReferenceUsers!!.child(userId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        Log.d(TAG, " addListenersForRoomUsers: ${error.message}")
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // For example, pass 4 sends its lookups and pass 5 clears listUsers,
                        // making usersPass 5. A reply for pass 4 that arrives after that has pass
                        // 4, which no longer matches, so the reply is ignored.
                        if (snapshot.exists() && pass == usersPass) {
                            try {
                                val userModel = snapshot.getValue(UserInfo::class.java) as UserInfo
                                Log.d(TAG, " Model: ${userModel.userName}")

                                listUsers.add(userModel)


                                Log.d(
                                    TAG,
                                    " listUsers: ${listUsers.size} :  listRoomUsers: ${listRoomUsers.size} : "
                                )
                            } catch (e: Exception) {

                            }
                        }
                    }
                })
        }
    }


    /**
     * Path for API 30 and up: foreground location is requested first, with request code 2.
     * onRequestPermissionsResult continues to the background step once that is granted. If both
     * permissions are already held, it goes straight to the background step.
     */
    private fun checkAndroid11Permissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Foreground is already granted. Now asking Background Location.")
            checkBackgroundLocationPermissionAPI30(3)
        } else {
            Log.d(TAG, " Android 11 Asking Foreground Location.")
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 2
            )
        }
    }

    /**
     * Background location is requested separately, after an explanation dialog. The given request
     * code (3 at both call sites) comes back to onRequestPermissionsResult. Cancel only closes the
     * dialog. When the permission is already held, the service starts at once.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Asking Background Location.")
            AlertDialog.Builder(this)
                .setIcon(R.mipmap.app_icon)
                .setTitle("Background Location Permission")
                .setMessage("For using Sharing Speed Feature you have to grant Background Location Permission.")
                .setPositiveButton("Allow") { _, _ ->
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        backgroundLocationRequestCode
                    )
                }
                .setNegativeButton("Cancel", DismissDialogListener)
                .create()
                .show()
        } else {
            Log.d(TAG, " Android 11 Background is already granted.")
            startSharingService()
        }
    }

    /**
     * Chooses what onDestroy deletes. When true, the whole room is deleted; when false, only the
     * owner's entry is removed and the room is kept. The exit dialogs set it before leaving.
     */
    var shouldTerminateRoom = true
    /**
     * Number of entries in the room node at the most recent read.
     */
    private var usersCount = 0
    /**
     * Runs on the UI thread through RefreshUsersTask on each polling pass. It shows the time since
     * roomStartTime as hours, minutes and seconds, and ends the room once the minute part reaches
     * 10.
     */
    internal fun checkForDuration() {
        val currentTime = System.currentTimeMillis()
        val roomDuration = Calendar.getInstance()
        roomDuration.timeInMillis = currentTime - roomStartTime
        // elapsed seconds and minutes, independent of the time zone
        val seconds = ((roomDuration.timeInMillis / 1000) % 60).toInt()
        val min = ((roomDuration.timeInMillis / (60 * 1000)) % 60).toInt()

        // Hours are not wrapped, so they can grow past two digits.
        val hours = roomDuration.timeInMillis / (60 * 60 * 1000)


        val secValue = if (seconds < 10) {
            "0" + seconds
        } else {
            seconds.toString()
        }
        val minuteValue = if (min < 10) {
            "0" + min
        } else {
            min.toString()
        }
        val hoursValue = if (hours < 10) {
            "0" + hours
        } else {
            hours.toString()
        }
        // Example: 754,000 ms elapsed gives 754 % 60 = 34 seconds, 12 minutes and 0 hours, which
        // shows as "00 : 12 : 34".
        val timeFormatted = "$hoursValue : $minuteValue : $secValue"
        Log.d("TimeLogger: ", timeFormatted)
        val textView = findViewById<TextView>(R.id.tvDuration)
        textView.text = timeFormatted
        purchaseHelper.isAnyPackageSubscribed()
        // Ending the room stops the polling loop, deletes the whole room node and detaches the
        // listener. It then shows RoomEndedDialog, whose callback leaves with shouldTerminateRoom
        // set to true.
        if (min >= 10) {
            try {
                handlerThread?.quitSafely()
                taskingHandler!!.removeCallbacksAndMessages(null)
                roomStartTime = 0
                terminateCompleteRoom()
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
                if (roomListener != null)
                    databaseReferenceRoom!!.child(savingHelper.userLoginId)
                        .removeEventListener(roomListener)
            } catch (e: Exception) {
            }

            RoomEndedDialog(this, object : RoomRemovedListener {
                override fun onRoomRemoved() {
                    shouldTerminateRoom = true
                    moveToLeaderBoardActivity()
                }
            }).show()
            // Returns right after the dialog is shown, so nothing else in this pass runs once the
            // room has ended.
            return
        }
    }

    /**
     * Schedules the first polling pass 500 ms ahead on the background handler. It does nothing if
     * the handler thread was never set up.
     */
    private fun checkForRoomUsers() {
        val handler = taskingHandler
        if (handler != null) {
            try {
                handler.postDelayed(RoomPollingTask(this), 500L)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * API level decides the flow. Below API 30 all three location permissions are requested
     * together; from API 30 foreground and background are asked in two steps.
     */
    private fun checkForService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(
                TAG,
                " Requesting Android < 11 Permissions."
            )
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(
                TAG,
                " Requesting Android 11 Permissions."
            )
        }
    }

    /**
     * Path below API 30: the service starts only if fine, coarse and background location are all
     * held. Otherwise all three are requested together with request code 1.
     */
    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startSharingService()
        } else {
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
     * Must run before performRoomCreation. It sets the lateinit helpers and database references
     * that the rest of the class uses with !!, and it starts the handler thread that polling posts
     * to.
     */
    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)
        purchaseHelper = BillingPreferences(this)
        handlerThread = HandlerThread("HandlerThread")
        handlerThread?.let {
            it.start()
            taskingHandler = Handler(it.looper)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivPopUp).setOnClickListener {
            showPopUpMenu()
        }
        findViewById<TextView>(R.id.tvHeader).text = AppHelper.roomName
        findViewById<ConstraintLayout>(R.id.layoutInvitation).setOnClickListener(
            InvitationClickListener(
                this
            )
        )
        loadingDialog = CreatingRoomDialog(this)
        databaseReferenceRoom = FirebaseDatabase.getInstance().getReference("Rooms")
        databaseReferenceUsers = FirebaseDatabase.getInstance().getReference("Users")
        savingHelper = SavingHelper(this)
        usersAdapter = UserRoomAdapter(this, listUsers, this)
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Every item spans both columns, so the two-column grid shows one user per row.
        gridLayoutManager.spanSizeLookup = FullSpanSizeLookup()

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = gridLayoutManager
            adapter = usersAdapter
        }
    }

    /**
     * Compares class names of the services that ActivityManager reports as running. onResume uses
     * it to skip the permission flow while SharingService is already up.
     */
    private fun isGivenServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className)
                return true
        }
        return false
    }

    /**
     * Moves the signed-in user's profile to index 0 so the owner is always listed first. For
     * example, [B, A(me), C] becomes [A, B, C]. If no profile matches, the list is left unchanged.
     */
    internal fun moveCurrentUserToFirst() {
        Log.d(
            TAG,
            "Before Sorting Size: ${listUsers.size}"
        )
        var currentUser: UserInfo? = null
        listUsers.forEach { model ->
            if (model.userId == savingHelper.userLoginId) {
                currentUser = model
            }
        }
        if (currentUser != null) {
            listUsers.remove(currentUser)
            Log.d(
                TAG,
                "Sorting: ${currentUser!!.userName}"
            )
            listUsers.add(0, currentUser!!)
        } else {
            Log.d(
                TAG,
                "Not Sorting:"
            )
        }
        Log.d(
            TAG,
            "After Sorting Size: ${listUsers.size}"
        )
    }

    /**
     * Back does not leave straight away. The dialog's choice sets shouldTerminateRoom, which
     * onDestroy later reads to decide between deleting the whole room and removing only the
     * owner's entry.
     */
    override fun onBackPressed() {
        try {
            ExitSharingAdminDialog(this, object : RoomExitListener {
                override fun onExitedWithKeepRoom() {
                    /*
                    * It means keep room live
                    * */
                    shouldTerminateRoom = false
                    moveToLeaderBoardActivity()
                }

                override fun onExitedWithTerminateRoom() {
                    shouldTerminateRoom = true
                    moveToLeaderBoardActivity()
                }
            }).show()
        } catch (e: Exception) {
        }
    }

    /**
     * The intent, carrying the current user list, is handed to the interstitial ad helper together
     * with the ad rather than being started here.
     */
    private fun moveToLeaderBoardActivity() {
        val intent = Intent(this, AppLeaderboardActivity::class.java)
        intent.putExtra("Model", listUsers)
        SpeedometerInterstitialAds.showSpeedometerFinishingAd(
            this,
            AdManager.speedoInterstitialAd,
            intent
        )
    }

    /**
     * Passes the user list as it stands at this moment. Profiles added by later polling passes are
     * not sent along.
     */
    override fun moveToUsersMapActivity() {
        try {
            val intent = Intent(this, AppRoomMapTrackingActivity::class.java).apply {
                putExtra("Model", listUsers)
            }
            startActivity(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * initViews must come before performRoomCreation, which uses the database references and
     * helpers it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_speed_room)
        initViews()
        performRoomCreation()
    }

    /**
     * Creates the room by writing the owner's own entry. Polling starts only from the success
     * callback, so a failed write leaves the screen without refreshes.
     */
    private fun performRoomCreation() {
        try {
            loadingDialog.show()
            // Writing Rooms/<id>/A<id> implicitly creates the room node Rooms/<id>, which
            // readUsersFromRoom later reads.
            databaseReferenceRoom!!.child(savingHelper.userLoginId).child("A${savingHelper.userLoginId}")
                .setValue(RoomModel(savingHelper.userLoginId))
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            roomStartTime = System.currentTimeMillis()
                            Log.d(TAG, " performRoomCreation Success: $roomStartTime")
                            checkForRoomUsers()
                        } else {
                            Log.d(TAG, " performRoomCreation unsuccess: ${task.exception}")
                        }
                    }


                })
            // Runs as soon as the write has been issued, not when it completes.
            loadingDialog.dismissDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Polling is stopped first so no pass runs against a room being removed. Then, unless the
     * screen is only recreated for a configuration change, either the room or just the owner's
     * entry is deleted, and finally the listener is detached.
     */
    override fun onDestroy() {
        try {
            handlerThread?.quitSafely()
            taskingHandler!!.removeCallbacksAndMessages(null)
            roomStartTime = 0
            if (isChangingConfigurations) {
                // The recreated screen writes the same entry again and keeps the room.
            } else if (shouldTerminateRoom) {
                // Deletes Rooms/<id> together with every member's entry.
                terminateCompleteRoom()
            } else {
                // Removes only the owner's entry and keeps the other members' entries in the room.
                removeCurrentUserFromRoom()
            }

            if (loadingDialog.isShowing) {
                loadingDialog.dismissDialog()
            }
            if (roomListener != null)
                databaseReferenceRoom!!.child(savingHelper.userLoginId)
                    .removeEventListener(roomListener)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Issues one read of the room node. The result arrives later in roomListener, so the refresh
     * queued right after it in the same pass shows data from earlier reads.
     */
    internal fun readUsersFromRoom() {
        try {
            if (roomListener == null)
                return
            databaseReferenceRoom!!.child(savingHelper.userLoginId)
                .addListenerForSingleValueEvent(roomListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears only the owner's A<id> child, leaving the room node and other members in place.
     */
    private fun removeCurrentUserFromRoom() {
        try {
            databaseReferenceRoom!!.child(savingHelper.userLoginId)
                .child("A${savingHelper.userLoginId}").setValue(null)
        } catch (e: Exception) {

        }
    }


    /**
     * Items are added in order, Refresh first and then Show on Map. PowerMenuItemClickListener
     * relies on those positions, 0 and 1.
     */
    private fun showPopUpMenu() {
        val myPowerMenu = PowerMenu.Builder(this).build()
        // add the menu items
        val refreshItem = PowerMenuItem("Refresh", R.drawable.ic_refresh_new_icon, false)
        val refreshAdapter = myPowerMenu.adapter
        refreshAdapter.itemList.add(refreshItem)
        refreshAdapter.notifyDataSetChanged()
        val mapItem = PowerMenuItem("Show on Map", R.drawable.ic_map_icon, false)
        val mapAdapter = myPowerMenu.adapter
        mapAdapter.itemList.add(mapItem)
        mapAdapter.notifyDataSetChanged()
        myPowerMenu.setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
        myPowerMenu.setMenuRadius(10f)
        myPowerMenu.setMenuShadow(10f)
        myPowerMenu.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        myPowerMenu.setTextGravity(Gravity.CENTER)
        myPowerMenu.setTextSize(14)
        myPowerMenu.setIconSize(22)
        myPowerMenu.setSelectedTextColor(Color.WHITE)
        myPowerMenu.setMenuColor(Color.WHITE)
        myPowerMenu.setSelectedMenuColor(ContextCompat.getColor(this, R.color.colorMyPrimary))
        myPowerMenu.showAsDropDown(findViewById<ImageView>(R.id.ivPopUp))

        // route item clicks to the activity
        myPowerMenu.setOnMenuItemClickListener(PowerMenuItemClickListener<PowerMenuItem>(this, myPowerMenu))
    }

    /**
     * Setting the owner's room node to null deletes the room and all of its entries.
     */
    private fun terminateCompleteRoom() {
        try {
            databaseReferenceRoom!!.child(savingHelper.userLoginId).setValue(null)
        } catch (e: Exception) {

        }
    }

    /**
     * Request code 1 is the all-at-once request below API 30, 2 is the foreground step and 3 is
     * the background step. Only grantResults[0] is checked, which for code 1 is fine location.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionAnswered = true
        when (requestCode) {
            1 -> {
                Log.d(TAG, " Granted Below Android 11 All permissions.")
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSharingService()
                } else {
                    Log.d(TAG, "Not Granted Below Android 11 All permissions.")
                }
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Foreground permissions.")
                    // Android 11 if Foreground Permission is granted then ask background permission
                    checkBackgroundLocationPermissionAPI30(3)
                } else {
                    Log.d(TAG, "Not Granted Android 11 Foreground permissions.")
                }
            }
            3 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Background permissions.")
                    startSharingService()
                } else {
                    Log.d(TAG, "Not Granted Android 11 Background permissions.")
                }
            }
        }
    }

    /**
     * The check runs on every resume, so coming back from settings after granting a permission
     * starts the service.
     */
    override fun onResume() {
        super.onResume()
        if (permissionAnswered) {
            // The answer goes on with the flow itself; asking again here would repeat a
            // refused prompt without end.
            permissionAnswered = false
        } else if (!isGivenServiceRunning(SharingService::class.java)) {
            checkForService()
        }

    }

    /**
     * Needs a network connection first. Then, if GPS is off, it shows the location-settings alert
     * instead of starting. From API 26 the service is started as a foreground service.
     */
    private fun startSharingService() {
        if (AppHelper.isNetworkAvailable(this)) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationServicesChecker.showLocationAlertDialogToUser(this)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(Intent(this, SharingService::class.java))
                } else {
                    startService(Intent(this, SharingService::class.java))
                }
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
     * Called when the owner picks a member to remove. After confirmation it deletes that member's
     * A<userId> entry from the owner's room. A null model does nothing.
     */
    override fun onUserRemoved(model: UserInfo?) {
        try {
            AdminRemoveUserDialog(this, object : UserRemovalListener {
                override fun onUserRemoved() {
                    try {
                        if (model != null)
                            databaseReferenceRoom!!.child(savingHelper.userLoginId)
                                .child("A${model.userId}")
                                .setValue(null)
                    } catch (e: Exception) {

                    }
                }
            }).show()
        } catch (e: Exception) {
        }
    }

}
