/*
 * Turns a sharing link that the user types or pastes into a room id, checks that room on the
 * server, and after a second confirmation hands the id to RoomIdListener. Control runs ivDone,
 * then a network check, then executeEnteredLink, which validates the text. getDeepLinkForFriend
 * then resolves the link with Firebase Dynamic Links and extracts the id into roomId.
 * processSharedIdLatest checks that id and, on success, swaps the first button pair for a second
 * pair. ivDoneSecond reads the shared roomId field, which stays null until a resolved link yields
 * an id, and passes it on.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.callback.RoomIdListener
import app.room.api.RoomApiHelper
import app.room.callbacks.ServerDetailsCallback
import app.model.roomexist.RoomExistResponse
import app.util.AppHelper
import app.util.SavingHelper
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader
import org.apache.commons.lang3.StringUtils

class JoinSharingRoomDialog(context: Context, private var callBack: RoomIdListener) : Dialog(context) {

    private var TAG = "DeepLogger:"
    private var mContext: Context = context
    /**
     * Null until a link resolves; it is overwritten on every resolution, with null when no id can
     * be extracted.
     */
    private var roomId: String? = null
    private val appRetrofitHelper: RoomApiHelper = RoomApiHelper(context)
    /**
     * Assigned in initViews, so it cannot be read before onCreate has run.
     */
    private lateinit var savingHelper: SavingHelper

    private var clipboardManager: ClipboardManager? = null

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initViews() {
        // Kept as a field so that the paste button can reach the clipboard later.
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        savingHelper = SavingHelper(mContext)
        findViewById<ImageView>(R.id.ivDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppHelper.isNetworkAvailable(mContext)){
                    executeEnteredLink()
                }else{
                    Toast.makeText(mContext,"You need an active internet connection for this feature.",Toast.LENGTH_SHORT).show()
                }
            }
        })
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
            }
        })
        findViewById<ImageView>(R.id.ivDoneSecond).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Guards against confirming before any link has produced an id; either way the
                // dialog closes.
                if (roomId != null) {
                    Log.d(TAG, " processedId: $roomId")
                    callBack.onRoomIdProcessed(roomId!!)
                    dismissDialog()
                } else {
                    Toast.makeText(mContext, "Cannot connect with Speed Sharing Room.", Toast.LENGTH_SHORT).show()
                    dismissDialog()
                }
            }
        })
        findViewById<ImageView>(R.id.ivCancelSecond).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
            }
        })
        findViewById<ImageView>(R.id.ivDetails2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Pasting only replaces the field's text; it starts no check until ivDone is
                // tapped.
                if (clipboardManager!=null){
                    if (clipboardManager!!.hasText()){
                        findViewById<EditText>(R.id.etSharingId).setText(clipboardManager!!.getText())
                        Toast.makeText(mContext, "Link Pasted from clipboard.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun executeEnteredLink() {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
        val id: String = findViewById<EditText>(R.id.etSharingId).text.toString().trim()
        if (id.length > 0) {
            // This is a plain substring test: text holding the marker anywhere passes, and any
            // other text is refused and the field is cleared for another attempt.
            if (id.contains("speedometer7441")) {
                    // The label is revealed before resolution begins; its prompt text is set later
                    // in processSharedIdLatest.
                    findViewById<TextView>(R.id.etSharingName).visibility = View.VISIBLE
                    getDeepLinkForFriend(id)
            } else {
                Toast.makeText(mContext, "Invalid Link.", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.etSharingId).setText("")
            }
        } else {
            Toast.makeText(mContext, "Please enter sharing link of your friend.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Uses a different layout from JoinRoomDialog, one that holds both button pairs.
        setContentView(R.layout.layout_dialog_join_room_inner)
        initViews()
    }

    /**
     * Requires a non-null roomId; its only caller invokes it after checking that the extracted id
     * is not null.
     */
    private fun processSharedIdLatest() {
        findViewById<MKLoader>(R.id.loaderDialog).visibility = View.VISIBLE
        appRetrofitHelper.checkRoomExist(roomId!!, object : ServerDetailsCallback {
            override fun onDetailsFetched(data: RoomExistResponse?) {
                Log.d(TAG, "onDetailsFetched: $data")
                if (data!!.isResult) {
                    val count = data.total
                    Log.d(TAG, "onDetailsFetched: Room Exists : Users: $count")
                    // Strict limit: with a limit of 10, a total of 9 is accepted and a total of 10
                    // closes the dialog as full.
                    if (count < AppHelper.ROOM_USERS_LIMIT) {
                        findViewById<TextView>(R.id.etSharingName).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.etSharingName).setText("Are you sure to join this Speed Sharing Room ?")
                        // INVISIBLE keeps the first pair's layout space while stopping further
                        // taps, so the link cannot be resubmitted once the second pair is showing.
                        findViewById<ImageView>(R.id.ivDone).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ivCancel).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ivDoneSecond).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivCancelSecond).visibility = View.VISIBLE
                        findViewById<MKLoader>(R.id.loaderDialog).visibility = View.GONE
                    } else {
                        Log.d(TAG, " onDataChange children quota full")
                        Toast.makeText(mContext, "Room has reached maximum users count.\nPlease try again later.", Toast.LENGTH_LONG).show()
                        dismissDialog()
                    }
                } else {
                    Log.d(TAG, "onDetailsFetched: Room Not Exists")
                    Toast.makeText(mContext, "This Room doesn't exists.", Toast.LENGTH_LONG).show()
                    dismissDialog()
                }
            }

            // Network or server failure closes the dialog, so the user must reopen it to retry.
            override fun onFetchingFailed(failureMessage: String?) {
                Log.d(TAG, "onFetchingFailed: $failureMessage")
                Toast.makeText(mContext, "Cannot fetch Room Details.", Toast.LENGTH_LONG).show()
                dismissDialog()
            }

        })
    }

    private fun getDeepLinkForFriend(link: String) {
        Log.d("DeepLogger:", " getDeepLinkForFriend")

        findViewById<MKLoader>(R.id.loaderDialog).visibility = View.VISIBLE
        // The listeners are registered with the Activity, so they are tied to its lifecycle; the
        // dialog must therefore be built with an Activity context, or the casts below fail.
        val dynamicLinkTask = Firebase.dynamicLinks.getDynamicLink(Uri.parse(link))
        dynamicLinkTask.addOnSuccessListener(mContext as Activity) { pendingDynamicLinkData ->
            // Get deep link from result (may be null if no link is found)
            var deepLink: Uri?
            if (pendingDynamicLinkData != null) {
                deepLink = pendingDynamicLinkData.link
                Log.d("DeepLogger:", "Getting Link: $deepLink")
                // The room id is the text between "userId=" and "&ofl" in the resolved link. For
                // example, "...?userId=abc123&ofl=..." gives "abc123"; a link without both marks
                // is refused as invalid.
                val processed = StringUtils.substringBetween(deepLink.toString(), "userId=", "&ofl")

                this.roomId = processed
                Log.d("DeepLogger:", "Processed Id: $processed")
                // A missing id only hides the loader and shows a toast, leaving the dialog open
                // for another link.
                if (processed != null) {
                    processSharedIdLatest()
                } else {
                    Toast.makeText(mContext, "Invalid Link.", Toast.LENGTH_SHORT).show()
                    findViewById<MKLoader>(R.id.loaderDialog).visibility = View.GONE
                }
            } else {
                // No link data in the result is treated like a fetch failure and closes the
                // dialog.
                Toast.makeText(mContext, "Cannot fetch Room Details.", Toast.LENGTH_LONG).show()
                dismissDialog()
            }
        }.addOnFailureListener(mContext as Activity) { e ->
            e.printStackTrace()
            Log.d("DeepLogger:", "Getting Failed: " + Unit)
            // A resolution failure is logged with its exception, then handled the same way as a
            // missing result.
            Log.w(TAG, "getDynamicLink:onFailure", e)
            Toast.makeText(mContext, "Cannot fetch Room Details.", Toast.LENGTH_LONG).show()
            dismissDialog()
        }
    }
}
