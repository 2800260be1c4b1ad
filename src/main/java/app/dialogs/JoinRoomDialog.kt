/*
 * Asks the server whether a room id supplied at construction exists and has space, then lets the
 * user confirm before handing that id back through RoomIdListener. onCreate sets up a bare
 * transparent window, inflates the layout and calls initViews. initViews wires the buttons and
 * starts the room check only when a network is available; otherwise it shows a toast and the
 * dialog stays open with no check made. The check's reply either reveals the confirmation prompt
 * and its buttons or closes the dialog with a toast.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.callback.RoomIdListener
import app.room.api.RoomApiHelper
import app.room.callbacks.ServerDetailsCallback
import app.model.roomexist.RoomExistResponse
import app.util.AppHelper
import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader

class JoinRoomDialog(context: Context, givenRoomId: String, private var callBack: RoomIdListener) : Dialog(context) {

    private var TAG = "DeepLogger:"
    private var mContext: Context = context
    private var givenRoomId: String? = givenRoomId
    /**
     * One helper per dialog; it is used only for the single existence check made from initViews.
     */
    private val appRetrofitHelper: RoomApiHelper = RoomApiHelper(context)

    /**
     * Any exception thrown by dismiss is ignored, so the cancel button, the done button and the
     * server callbacks can all close the dialog through this method without crashing.
     */
    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
            }
        })
        // The server check starts here, during setup, and only when a network is present.
        if (AppHelper.isNetworkAvailable(mContext)) {
            checkRoomExistenceUsingServer()
        } else {
            Toast.makeText(mContext, "No Internet Connection.", Toast.LENGTH_SHORT).show()
        }
        findViewById<ImageView>(R.id.ivDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Done forwards the constructor's id unchanged; the server result is not recorded
                // or re-checked here.
                callBack.onRoomIdProcessed(givenRoomId)
                dismissDialog()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        // Android requires requestFeature before content is set, so this must stay ahead of
        // setContentView; the transparent background lets the layout's own shape show.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_join_room)
        initViews()
    }

    private fun checkRoomExistenceUsingServer() {
        appRetrofitHelper.checkRoomExist(givenRoomId!!, object : ServerDetailsCallback {
            override fun onDetailsFetched(data: RoomExistResponse?) {
                Log.d(TAG, "onDetailsFetched: $data")
                // A false result means the room is missing, and the dialog closes with a toast.
                if (data!!.isResult) {
                    Log.d(TAG, "onDetailsFetched: Room Exists")
                    val count = data.total
                    // Strict comparison: with a limit of 10, a total of 9 shows the prompt, while
                    // a total of 10 is treated as full and closes the dialog.
                    if (count < AppHelper.ROOM_USERS_LIMIT) {
                        findViewById<TextView>(R.id.etSharingName).text = "Are you sure to join this Speed Sharing Room ?"
                        findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivDone).visibility = View.VISIBLE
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

            // A failed request is handled like a refusal: toast, then close.
            override fun onFetchingFailed(failureMessage: String?) {
                Log.d(TAG, "onFetchingFailed: $failureMessage")
                Toast.makeText(mContext, "Cannot fetch Room Details.", Toast.LENGTH_LONG).show()
                dismissDialog()
            }
        })
    }
}
