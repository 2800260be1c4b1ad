/*
 * Shows a cancelable confirmation dialog with no title and a transparent background. Tapping
 * cvDone calls UserRemovalListener.onUserRemoved and then closes the dialog, while tapping cvSkip
 * only closes it. The click handlers are bound in onCreate, after setContentView.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.cardview.widget.CardView
import app.callback.UserRemovalListener
import com.fenteno.digital.hud.gps.app.R

class AdminRemoveUserDialog(context: Context, callBack: UserRemovalListener) : Dialog(context) {

    private val TAG = "AppRemoveUserDialog:"
    private var mContext: Context = context
    private var callBack: UserRemovalListener = callBack

    private fun dismissDialog() {
        // Any exception from dismiss is caught and ignored, so both buttons can call this without
        // a guard.
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        // requestFeature has to run before setContentView, because Android throws if it is called
        // after content has been added.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_admin_remove_user)
        initViews()
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvDone).setOnClickListener {
            callBack.onUserRemoved()
            dismissDialog()
        }
        findViewById<CardView>(R.id.cvSkip).setOnClickListener {
            dismissDialog()
        }
    }
}
