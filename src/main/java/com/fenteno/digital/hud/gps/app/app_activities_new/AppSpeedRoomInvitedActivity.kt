/*
 * Joins a speed-sharing room whose id arrives in the launching intent, then keeps its member list
 * up to date by polling Firebase Realtime Database under the "Rooms" and "Users" roots. After the
 * join write succeeds, a task on a background HandlerThread repeats every 1.5 s. Each pass checks
 * that the room and this user's entry still exist, reads the room's member entries, then fetches
 * each member's profile into the list the adapter shows. The UI-thread half of each pass also
 * advances the elapsed-time display and ends the session after ten minutes. Separately, onResume
 * walks the location-permission flow to start SharingService, and onDestroy takes the user out of
 * the room.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlertDialog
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.fenteno.digital.hud.gps.app.R
import app.ui.adapter.InvitedUserRoomAdapter
import app.ads.AdManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import app.history.model.UserInfo
import com.fenteno.digital.hud.gps.app.app_models.RoomModel
import com.fenteno.digital.hud.gps.app.app_services.SharingService
import app.callback.RoomRemovedListener
import app.callback.UserExitListener
import app.dialogs.CreatingRoomDialog
import app.dialogs.ExitSharingDialog
import app.dialogs.RoomEndedDialog
import app.dialogs.RoomRemovedDialog
import app.dialogs.UserRemovedDialog
import app.util.AppHelper
import app.util.LocationServicesChecker
import app.util.SavingHelper
import com.tuyenmonkey.mkloader.MKLoader

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

/**
 * The suppression covers deprecated platform calls used below, such as getRunningServices and the
 * no-argument Handler constructor.
 */
@Suppress("DEPRECATION")
class AppSpeedRoomInvitedActivity: AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance. It is set true only once the join write succeeds and set false
         * in removeCurrentUserFromRoom.
         */
        var isRoomJoined = false
    }
    val TAG = "RoomLogger:"
    /**
     * Delay in milliseconds between polling passes.
     */
    val REFRESH_TIME:Long = 1500
    /**
     * Set when the join succeeds; checkForDuration measures elapsed time from it, and it is reset
     * to 0 when the session ends.
     */
    private var roomStartTime :Long= 0
    /**
     * Bound to handlerThread's looper in initViews, so posted polling tasks run off the main
     * thread; stays null if the thread never started.
     */
    var taskingHandler : Handler? = null
    var handlerThread : HandlerThread? = null
    var roomIdReceived : String?= null
    /**
     * Raw member entries of the room, refilled by roomListener on each pass; entries are only used
     * for their userId.
     */
    private var listRoomUsers = ArrayList<RoomModel>()
    /**
     * The same list instance is handed to usersAdapter, so changes here show after
     * notifyDataSetChanged.
     */
    private var listUsers = ArrayList<UserInfo>()
    lateinit var savingHelper : SavingHelper
    var databaseReferenceRoom : DatabaseReference? = null
    private var databaseReferenceUsers : DatabaseReference? = null
    /**
     * Only written and logged; no logic reads it.
     */
    private var usersCount = 0
    /**
     * Set by onRequestPermissionsResult so the onResume that follows a permission prompt skips one
     * permission check.
     */
    private var permissionAnswered = false
    /**
     * Counts the polling passes, so a profile reply from an earlier pass is not added after a
     * newer pass has cleared listUsers.
     */
    private var usersPass = 0
    lateinit var usersAdapter : InvitedUserRoomAdapter
    /**
     * Used as a one-shot reader of Rooms/<roomId> by readUsersFromRoom. It is also passed to
     * removeEventListener whenever polling stops.
     */
    var roomListener : ValueEventListener? = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            Log.d(TAG, " readUsersFromRoom: ${error.message}")
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            try {
                listRoomUsers.clear()
                usersCount = snapshot.childrenCount.toInt()
                Log.d(TAG, " onDataChange: $usersCount")
                for (eachChild in snapshot.children) {
                    val model: RoomModel? = eachChild.getValue(RoomModel::class.java)
                    // A child that cannot be mapped makes `!!` throw; the empty catch then skips
                    // addListenersForRoomUsers, leaving listRoomUsers partly filled for this pass.
                    listRoomUsers.add(model!!)
                }

                // Profile fetches start only after every member entry is read, so each pass works
                // from a complete membership list.
                addListenersForRoomUsers()
            } catch (e: Exception) {
            }
        }
    }
    private lateinit var purchaseHelper : BillingPreferences
    lateinit var loadingDialog : CreatingRoomDialog

    // Handler to refresh the users list and checking room exists or deleted
    inner class RoomPollingTask : Runnable {
        /**
         * Runs on the HandlerThread. Database work is only started here; UI work is pushed to the
         * main thread.
         */
        override fun run() {
            Log.d(TAG, " Handler Running:")
            try {
                // Asynchronous: the adapter refresh just below shows profiles gathered by earlier
                // passes, not this one.
                checkForRoomExistance()
                runOnUiThread(Runnable {
                    usersAdapter.notifyDataSetChanged()
                    moveCurrentUserToFirst()
                    checkForDuration()
                })
                // Reposts itself, forming the chain that removeCallbacksAndMessages(null) breaks
                // wherever the session ends.
                taskingHandler!!.postDelayed(this, REFRESH_TIME)
            } catch (e: Exception) {
            }
        }
    }

    // Callback for room existance
    inner class RoomExistenceListener : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            Log.d(TAG, " onCancelled")
            loadingDialog.dismissDialog()
            Toast.makeText(
                this@AppSpeedRoomInvitedActivity,
                "Cannot connect with Speed Sharing Room.",
                Toast.LENGTH_SHORT
            ).show()
            onBackPressed()
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            // The snapshot is of the whole "Rooms" root, so this tests whether the room is still
            // present at all.
            if (snapshot.hasChild(roomIdReceived!!)){
                Log.d(TAG, " onDataChange Child Exists")
                // Uses the same "A"-prefixed key that joinInvitedRoom writes, so false means this
                // user's entry was deleted while the room remains.
                val hasChild = snapshot.child(roomIdReceived!!).hasChild("A${savingHelper.userLoginId}")
                Log.d(TAG, "Has Child own: $hasChild")
                if (hasChild){
                    readUsersFromRoom()
                } else {
                    // ========== Removing the polling task =====
                    try {
                        // Polling is stopped before the dialog so no later pass can show a second
                        // dialog or refill the list.
                        handlerThread?.quitSafely()
                        taskingHandler!!.removeCallbacksAndMessages(null)
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismissDialog()
                        }
                        roomListener?.let { databaseReferenceRoom!!.child(roomIdReceived!!).removeEventListener(it) }
                    } catch (e: Exception) {
                    }
                    try {
                        val dialog = UserRemovedDialog(this@AppSpeedRoomInvitedActivity,
                            object : RoomRemovedListener {
                                override fun onRoomRemoved() {
                                    moveToLeaderBoardActivity()
                                }
                            })
                        dialog.show()
                    } catch (e: Exception) {
                    }
                }
            }else {
                // This branch runs when the room node itself is gone. It tears down polling the
                // same way as the user-removed branch but shows a different dialog.
                Log.d(TAG, " onDataChange Child Not Exists. Room removed by the admin.")
                // ========== Removing the polling task =====
                handlerThread?.quitSafely()
                try {
                    taskingHandler!!.removeCallbacksAndMessages(null)
                } catch (e: Exception) {
                }
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
                roomListener?.let { databaseReferenceRoom!!.child(roomIdReceived!!).removeEventListener(it) }
                try {
                    val dialog = RoomRemovedDialog(this@AppSpeedRoomInvitedActivity,
                        object : RoomRemovedListener {
                            override fun onRoomRemoved() {
                                moveToLeaderBoardActivity()
                            }
                        })
                    dialog.show()
                } catch (e: Exception) {
                }
            }
        }
    }

    // Loads the user record of every room member into listUsers
    private fun addListenersForRoomUsers() {
        // Clearing first means the list is briefly empty each pass and regrows as profile replies
        // arrive.
        listUsers.clear()
        // Each fetch captures this pass number; any reply carrying an older number is dropped.
        val pass = ++usersPass
        for (model in listRoomUsers) {
            // One single-value read per member. If a userId appears twice in listRoomUsers, that
            // profile is added twice.
            databaseReferenceUsers!!.child(model.userId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        Log.d(TAG, " addListenersForRoomUsers: ${error.message}")
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Missing profiles are skipped, so listUsers can be shorter than
                        // listRoomUsers.
                        if (snapshot.exists() && pass == usersPass) {
                            try {
                                val userModel = snapshot.getValue(UserInfo::class.java) as UserInfo
                                Log.d(TAG, " Model: ${userModel.userName}")
                                listUsers.add(userModel)
                                Log.d(TAG, " listUsers: ${listUsers.size} :  listRoomUsers: ${listRoomUsers.size} : ")
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
        }
    }

    /**
     * Starts the first pass 500 ms after a successful join; does nothing if the handler was never
     * created.
     */
    private fun callForRepetitiveHandler(){
        if (taskingHandler != null){
            try {
                taskingHandler!!.postDelayed(RoomPollingTask(), 500)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Android 11+ path. Foreground location must be held before background location is asked for,
     * so this is a two-step flow.
     */
    private fun checkAndroid11Permissions(){
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Foreground is already granted. Now asking Background Location.")
            // Request code 3 marks the background step; onRequestPermissionsResult starts the
            // service for it.
            checkBackgroundLocationPermissionAPI30(3)
        }  else {
            Log.d(TAG, " Android 11 Asking Foreground Location.")
            // Request code 2 marks the foreground step; a grant continues to the background step
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION
                ),
                2
            )
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Asking Background Location.")
            // An explanation dialog comes before the system prompt. Cancel only dismisses it, so
            // the flow runs again on the next onResume while the service is down.
            AlertDialog.Builder(this).setIcon(R.mipmap.app_icon)
                .setTitle("Background Location Permission")
                .setMessage("For using Sharing Speed Feature you have to grant Background Location Permission.")
                .setPositiveButton(
                    "Allow"
                ) { dialog, which ->
                    requestPermissions(
                        arrayOf(ACCESS_BACKGROUND_LOCATION),
                        backgroundLocationRequestCode
                    )
                }
                .setNegativeButton(
                    "Cancel"
                ) { dialog, which -> dialog.dismiss() }
                .create().show()
        } else {
            Log.d(TAG, " Android 11 Background is already granted.")
            startSharingService()
        }
    }

    /**
     * Zeroes this user's live figures under Users/<loginId> when leaving. The distance is written
     * as a string, and the time is set to a fixed placeholder text.
     */
    private fun resetCurrentUserValues() {
        databaseReferenceUsers!!.child(savingHelper.userLoginId).child("userSpeed").setValue(0)
        databaseReferenceUsers!!.child(savingHelper.userLoginId).child("userMax").setValue(0)
        databaseReferenceUsers!!.child(savingHelper.userLoginId).child("userAvg").setValue(0)
        databaseReferenceUsers!!.child(savingHelper.userLoginId).child("userDistance").setValue("0")
        databaseReferenceUsers!!.child(savingHelper.userLoginId).child("userTime").setValue("Updated Time")
    }

    /**
     * Attaches a one-shot RoomExistenceListener to the whole "Rooms" root, so each pass reads
     * every room.
     */
    fun checkForRoomExistance(){
        databaseReferenceRoom!!.addListenerForSingleValueEvent(RoomExistenceListener())
    }

    private fun initViews() {
        purchaseHelper = BillingPreferences(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivPopUp).setOnClickListener { showPopUpMenu() }

        // If this extra is missing, onCreate skips the join and polling never starts.
        roomIdReceived = intent.getStringExtra("Model")
        handlerThread = HandlerThread("HandlerThread")
        savingHelper = SavingHelper(this)

        // The HandlerThread must be started before its looper exists; the Handler is built from
        // that looper.
        if (handlerThread != null) {
            handlerThread?.start()
            val looper = handlerThread?.looper
            taskingHandler = Handler(looper!!)
        }

        loadingDialog = CreatingRoomDialog(this)

        databaseReferenceRoom = FirebaseDatabase.getInstance().getReference("Rooms")
        databaseReferenceUsers = FirebaseDatabase.getInstance().getReference("Users")

        usersAdapter = InvitedUserRoomAdapter(this, listUsers)
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Every item spans both columns, so the two-column grid shows one full-width card per row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 2
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = usersAdapter
    }

   /**
    * Matches running services by class name. getRunningServices is deprecated and, on newer
    * Android, reports only the caller's own services, which is enough here.
    */
   private fun isGivenServiceRunning(serviceClass: Class<*>): Boolean {
        val manager: ActivityManager =
            getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    @SuppressLint("LongLogTag")
    private fun joinInvitedRoom() {
        try {
            loadingDialog.show()
            databaseReferenceRoom!!.child(roomIdReceived!!).child("A${savingHelper.userLoginId}")
                .setValue(RoomModel(savingHelper.userLoginId)).addOnCompleteListener { task ->
                    if (task.isSuccessful){
                        isRoomJoined = true
                        Log.d(TAG, " performRoomCreation Success")
                        // Elapsed time counts from when the write is confirmed, not from when the
                        // screen opened.
                        roomStartTime = System.currentTimeMillis()
                        callForRepetitiveHandler()
                    }else {
                        Log.d(TAG, " performRoomCreation unsuccess: ${task.exception}")
                    }
                }
            loadingDialog.dismissDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps the user's own card at index 0. If several entries match, the last one found is moved;
     * with no match, the order is unchanged.
     */
    fun moveCurrentUserToFirst() {
        var currentUser: UserInfo? = null
        for (eachItem in listUsers) {
            if (eachItem.userId == savingHelper.userLoginId) {
                currentUser = eachItem
            }
        }

        if (currentUser != null) {
            listUsers.remove(currentUser)
            Log.d(TAG, "Sorting: ${currentUser.userName}")
            listUsers.add(0, currentUser)
        }
    }

    /**
     * Every exit path ends here. The final member profiles go along as the "Model" extra, and the
     * ad helper is given the intent.
     */
    fun moveToLeaderBoardActivity(){
        try {
            val intent = Intent(this@AppSpeedRoomInvitedActivity, AppLeaderboardActivity::class.java)
            intent.putExtra("Model", listUsers)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                this@AppSpeedRoomInvitedActivity, AdManager.speedoInterstitialAd, intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Passes the current profiles, not a fresh read, so the map gets whatever the last pass
     * collected.
     */
    fun moveToUsersMapActivity(){
        try {
            val intent = Intent(this@AppSpeedRoomInvitedActivity, AppRoomMapTrackingActivity::class.java)
            intent.putExtra("Model", listUsers)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * A one-shot read: roomListener fires once per call, and polling calls it again each pass.
     */
    fun readUsersFromRoom() {
        try {
            roomListener?.let {
                databaseReferenceRoom!!.child(roomIdReceived!!)
                    .addListenerForSingleValueEvent(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Example: 65,000 ms elapsed gives sec=5, min=1, hr=0, so the display reads "00 : 01 : 05". At
     * 600,000 ms, min becomes 10 and the session ends.
     */
    fun checkForDuration() {
        val endTimeInMilli = System.currentTimeMillis()
        // Elapsed time is read from the fields, so no local zone offset may be applied
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = endTimeInMilli - roomStartTime
        val sec = calendar.get(Calendar.SECOND)
        val min = calendar.get(Calendar.MINUTE)
        // Hours come from the total milliseconds, not a calendar field, so they do not wrap at 24.
        val hr = calendar.timeInMillis / (60 * 60 * 1000)
        val finalSec = if (sec < 10) "0$sec" else "$sec"
        val finalMin = if (min < 10) "0$min" else "$min"
        val finalHour = if (hr  < 10) "0$hr" else "$hr"

        val displayTime = "$finalHour : $finalMin : $finalSec"
        Log.d("TimeLogger: ", displayTime)
        findViewById<TextView>(R.id.tvDuration).text = displayTime

        purchaseHelper.isAnyPackageSubscribed()

        // Because this ends the session at ten minutes, the minute field never wraps past 59 while
        // polling runs.
        if (min >= 10) {
            try {
                handlerThread?.quitSafely()
                taskingHandler!!.removeCallbacksAndMessages(null)
                roomStartTime = 0
                if (loadingDialog.isShowing) {
                    loadingDialog.dismissDialog()
                }
                // Deletes this user's room entry; the room's other entries are left untouched.
                removeCurrentUserFromRoom()
                roomListener?.let { databaseReferenceRoom!!.child(roomIdReceived!!).removeEventListener(it) }
            } catch (e: Exception) {
            }
            val dialog = RoomEndedDialog(this@AppSpeedRoomInvitedActivity,
                object : RoomRemovedListener {
                    override fun onRoomRemoved() {
                        moveToLeaderBoardActivity()
                    }
                })
            dialog.show()
        }
    }

    private fun removeCurrentUserFromRoom() {
        Log.d("AgainLogger:", " removeCurrentUserFromRoom")
        try {
            // Writing null deletes the node. Without a room id the `!!` throws, the catch absorbs
            // it, and isRoomJoined is still cleared.
            databaseReferenceRoom!!.child(roomIdReceived!!).child("A${savingHelper.userLoginId}")
                .setValue(null)
        } catch (e: Exception) {
        }
        isRoomJoined = false
    }

    /**
     * Builds a two-item menu whose click handler branches on item position, so the order of
     * addItem calls matters.
     */
    private fun showPopUpMenu() {
        val powerMenu =
            PowerMenu.Builder(this).build()
        powerMenu.addItem(
            PowerMenuItem(
                "Refresh",
                R.drawable.ic_refresh_new_icon,
                false
            )
        )
        powerMenu.addItem(
            PowerMenuItem(
                "Show on Map",
                R.drawable.ic_map_icon,
                false
            )
        )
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
        powerMenu.showAsDropDown(findViewById<ImageView>(R.id.ivPopUp))
        powerMenu.setOnMenuItemClickListener(
            OnMenuItemClickListener<PowerMenuItem> { position, item ->
                if (position == 0) {
                    // Refresh only shows the loader for 1.5 s and rebinds the existing list; it
                    // does not start a database read.
                    findViewById<MKLoader>(R.id.loaderRefresh).visibility = View.VISIBLE
                    Handler().postDelayed({
                        findViewById<MKLoader>(R.id.loaderRefresh).visibility = View.GONE
                    }, 1500)
                    usersAdapter.notifyDataSetChanged()
                    powerMenu.dismiss()
                }else if (position == 1) {
                    moveToUsersMapActivity()
                    powerMenu.dismiss()
                }
            })
    }

    /**
     * Requires network access and the GPS provider. From Android O on, the service is started as a
     * foreground service.
     */
    private fun startSharingService() {
        if (AppHelper.isNetworkAvailable(this)){
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (gpsStatus) {
                val serviceIntent = Intent(this, SharingService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            } else {
                LocationServicesChecker.showLocationAlertDialogToUser(this)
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
     * Back never closes the screen directly; leaving goes through the exit dialog and on to the
     * leaderboard. RoomExistenceListener.onCancelled also routes through here.
     */
    override fun onBackPressed() {
        try {
            val dialog = ExitSharingDialog(this,
                object : UserExitListener {
                    override fun onUserExited() {
                        moveToLeaderBoardActivity()
                    }

                })
            dialog.show()
        } catch (e: Exception) {
        }
    }

    @SuppressLint("LongLogTag")
    private fun checkForService(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(TAG, " Requesting Android 11 Permissions.")
        }
    }

    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startSharingService()
        } else {
            // Request code 1 marks the single-step, pre-Android 11 request.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION,
                    ACCESS_BACKGROUND_LOCATION
                ),
                1
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Set on every result, even a refusal, so the resume that follows the prompt does not ask
        // again.
        permissionAnswered = true

        if (requestCode == 1) {
            Log.d(TAG, " Granted Below Android 11 All permissions.")
            // Only the first result, fine location, is checked before the service starts.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startSharingService()
            } else {
                Log.d(TAG, "Not Granted Below Android 11 All permissions.")
            }
        } else if (requestCode == 2) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.d(TAG, " Granted Android 11 Foreground permissions.")
                checkBackgroundLocationPermissionAPI30(3)
            } else {
                Log.d(TAG, "Not Granted Android 11 Foreground permissions.")
            }
        } else if (requestCode == 3) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.d(TAG, " Granted Android 11 Background permissions.")
                startSharingService()
            } else {
                Log.d(TAG, "Not Granted Android 11 Background permissions.")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume while SharingService is down, so returning from settings retries
        // the whole flow.
        if (permissionAnswered) {
            // The answer goes on with the flow itself; asking again here would repeat a
            // refused prompt without end.
            permissionAnswered = false
        } else if (!isGivenServiceRunning(SharingService::class.java)){
            checkForService()
        }
    }

    /**
     * initViews must run before joinInvitedRoom, which relies on the handler, references and
     * dialog it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_speed_room_invited)
        initViews()
        if (roomIdReceived != null) {
            joinInvitedRoom()
        }
    }

    /**
     * Stops polling and detaches the listener first, so no later pass runs after the user's room
     * entry is deleted.
     */
    override fun onDestroy() {
        try {
            handlerThread?.quitSafely()
            try {
                taskingHandler!!.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismissDialog()
            }
            roomListener?.let { databaseReferenceRoom!!.child(roomIdReceived!!).removeEventListener(it) }
        } catch (e: Exception) {
        }

        // Runs outside the try above, so the user leaves the room and has the live figures zeroed
        // even if teardown threw.
        removeCurrentUserFromRoom()
        resetCurrentUserValues()
        super.onDestroy()
    }

}
