/*
 * Collects a room name and stores it in the shared AppHelper.roomName before notifying
 * NameListener.onNameGiven. Skip stores a fixed default name, done stores the trimmed text the
 * user entered, and cancel closes the dialog without touching the name or calling back. At setup
 * the keyboard is forced open and the name field takes focus, so the user can type at once.
 * Listeners should read AppHelper.roomName only after onNameGiven, since that is when it has been
 * written.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.cardview.widget.CardView
import app.callback.NameListener
import app.util.AppHelper
import com.fenteno.digital.hud.gps.app.R

class RoomNameDialog(context: Context, private var callBack: NameListener) : Dialog(context) {
    private var TAG = "AppRoomNameDialog:"
    private var mContext: Context = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvSkip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Skipping still counts as naming: the default is written and the callback runs.
                AppHelper.roomName = "Sharing Room"
                callBack.onNameGiven()
                dismissDialog()
            }
        })
        findViewById<CardView>(R.id.cvDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val nameEntered = findViewById<EditText>(R.id.etRoomName).text.toString().trim()
                // Trimming makes input made only of spaces, such as "   ", count as empty, so the
                // dialog shows a toast and stays open.
                if (nameEntered.length > 0) {
                    AppHelper.roomName = nameEntered
                    callBack.onNameGiven()
                    dismissDialog()
                } else {
                    Toast.makeText(mContext, "Please enter room name or skip this.", Toast.LENGTH_LONG).show()
                }
            }
        })
        // Cancel leaves AppHelper.roomName at whatever value it already held and sends no
        // callback.
        findViewById<CardView>(R.id.cvCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
            }
        })

        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the soft keyboard right away rather than waiting for the user to tap
        // the field.
        imm.toggleSoftInputFromWindow(findViewById<EditText>(R.id.etRoomName).applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
        findViewById<EditText>(R.id.etRoomName).requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_room_name)
        initViews()
    }
}
